/*
 * Maps an institution tag record from JSON onto the InstTag interface. It binds long ids and int
 * status and type values from snake_case keys, each getter returning its field as read.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.InstTag;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstTagInternal implements InstTag {

    @JsonProperty("inst_id")
    private long mInstId;
    @JsonProperty("query_status")
    private int mQueryStatus;
    @JsonProperty("tag_dimension_id")
    private long mTagDimensionId;
    @JsonProperty("tag_id")
    private long mTagId;
    @JsonProperty("type")
    private int mType;
    /**
     * The field name mVisible differs from both its key visible_status and its getter
     * getVisibleStatus, which returns it.
     */
    @JsonProperty("visible_status")
    private int mVisible;



    @Override
    public int getQueryStatus() {
        return mQueryStatus;
    }

    @Override
    public long getTagDimensionId() {
        return mTagDimensionId;
    }

    @Override
    public long getTagId() {
        return mTagId;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int getVisibleStatus() {
        return mVisible;
    }
}
