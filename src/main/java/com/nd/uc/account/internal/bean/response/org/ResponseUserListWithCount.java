/*
 * Reads one page of UserInternal objects from items together with the count field of the same
 * answer; the two are filled independently, and unknown fields are skipped.
 */
package com.nd.uc.account.internal.bean.response.org;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.bean.entity.UserInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the UC server: {"items": [...], "count": n}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseUserListWithCount implements IListResponse<UserInternal> {

    /**
     * Starts empty, so an answer without items gives an empty list rather than null.
     */
    @JsonProperty("items")
    private List<UserInternal> mItems = new ArrayList<>();

    /**
     * Read from the answer, not computed from items, so it can differ from getItems().size(); it
     * stays 0 when count is absent.
     */
    @JsonProperty("count")
    private int mCount;

    /**
     * Returns the held list itself, not a copy.
     */
    @Override
    public List<UserInternal> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }
}
