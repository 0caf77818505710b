/*
 * Reads the items array of a server answer into InvitationInternal objects; getter and setter
 * detection is off, so Jackson fills only the annotated field.
 */
package com.nd.uc.account.internal.bean.response.person;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.bean.entity.InvitationInternal;
import com.nd.uc.account.internal.bean.response.org.IListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A list answer of the UC server: {"items": [...]}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseInvitationsList implements IListResponse<InvitationInternal> {

    /**
     * Starts empty, so a missing items field still leaves an empty list rather than null.
     */
    @JsonProperty("items")
    private List<InvitationInternal> mItems = new ArrayList<>();

    /**
     * Hands out the held list, not a copy; edits by the caller change this answer.
     */
    @Override
    public List<InvitationInternal> getItems() {
        return mItems;
    }
}
