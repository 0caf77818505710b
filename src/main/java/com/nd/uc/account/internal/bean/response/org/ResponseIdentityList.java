/*
 * Maps the items array of a server answer onto IdentityInternal objects, read through the
 * IListResponse getter; every other field of the answer is skipped.
 */
package com.nd.uc.account.internal.bean.response.org;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.bean.entity.IdentityInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the UC server: {"items": [...]}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseIdentityList implements IListResponse<IdentityInternal> {

    /**
     * Starts as an empty list, so an answer without items gives an empty list rather than null.
     */
    @JsonProperty("items")
    private List<IdentityInternal> mItems = new ArrayList<>();

    /**
     * Returns the held list itself, so a caller that edits it changes this answer.
     */
    @Override
    public List<IdentityInternal> getItems() {
        return mItems;
    }
}
