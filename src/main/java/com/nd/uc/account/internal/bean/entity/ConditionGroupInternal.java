/*
 * Jackson-bound condition group: group id, name and type, visibility status and institution id.
 * Each getter returns the raw bound value, which is 0 or null for missing keys.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.ConditionGroup;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionGroupInternal implements ConditionGroup {

    @JsonProperty("condition_visible_status")
    private int mConditionVisibleStatue;

    @JsonProperty("group_id")
    private String mGroupId;

    @JsonProperty("group_name")
    private String mGroupName;

    @JsonProperty("group_type")
    private int mGroupType;

    @JsonProperty("inst_id")
    private long mInstId;

    /**
     * Reads "condition_visible_status". The getter's name is fixed by the ConditionGroup interface
     * it overrides.
     */
    @Override
    public int getConditionVisibleStatue() {
        return mConditionVisibleStatue;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public int getGroupType() {
        return mGroupType;
    }

    @Override
    public long getInstId() {
        return mInstId;
    }
}
