/*
 * Holds the AgreementDetailInternal objects read from the items array of a server answer, and also
 * lets code replace that list after parsing.
 */
package com.nd.uc.account.internal.bean.response.other;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.bean.entity.AgreementInternal;
import com.nd.uc.account.internal.bean.response.org.IListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the UC server: {"items": [...]}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAgreementDetailList implements IListResponse<AgreementInternal.AgreementDetailInternal> {

    /**
     * Jackson fills this field directly, because setter detection is off; it starts empty, so an
     * answer without items gives an empty list.
     */
    @JsonProperty("items")
    private List<AgreementInternal.AgreementDetailInternal> mItems = new ArrayList<>();

    /**
     * Returns whatever list is held, not a copy.
     */
    @Override
    public List<AgreementInternal.AgreementDetailInternal> getItems() {
        return mItems;
    }

    /**
     * Replaces the held list with the given one as is, with no copy; passing null makes getItems
     * return null.
     */
    public void setItems(List<AgreementInternal.AgreementDetailInternal> items) {
        mItems = items;
    }
}
