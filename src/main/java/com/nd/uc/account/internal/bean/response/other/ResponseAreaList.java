/*
 * Maps the items array of a server answer onto AreaInternal objects, read through the
 * IListResponse getter; unknown fields are ignored.
 */
package com.nd.uc.account.internal.bean.response.other;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.bean.entity.AreaInternal;
import com.nd.uc.account.internal.bean.response.org.IListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the UC server: {"items": [...]}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAreaList implements IListResponse<AreaInternal> {

    /**
     * Starts as an empty list, so an answer without items gives an empty list rather than null.
     */
    @JsonProperty("items")
    private List<AreaInternal> mItems = new ArrayList<>();

    /**
     * Returns the held list itself, so a caller that edits it changes this answer.
     */
    @Override
    public List<AreaInternal> getItems() {
        return mItems;
    }
}
