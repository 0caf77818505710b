/*
 * Maps a custom group record from JSON onto the CustomGroup interface. It holds counts, status and
 * type as ints, ids, name and remark, plus a list of long data ids. Fields are filled only by
 * deserialization, since the class has no setters, and unknown keys are skipped.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.CustomGroup;

import java.util.List;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomGroupInternal implements CustomGroup{

    /**
     * data_count is read on its own; nothing here checks it against the size of the data_ids list.
     */
    @JsonProperty("data_count")
    private int mDataCount;
    /**
     * Null when data_ids is absent from the JSON, and the getter returns the list itself rather
     * than a copy.
     */
    @JsonProperty("data_ids")
    private List<Long> mDataIds;
    @JsonProperty("enable_status")
    private int mEnableStatus;
    /**
     * The group id is kept as a string while inst_id is a long.
     */
    @JsonProperty("group_id")
    private String mGroupId;
    @JsonProperty("group_name")
    private String mGroupName;
    @JsonProperty("group_type")
    private int mGroupType;
    @JsonProperty("inst_id")
    private long mInstId;
    @JsonProperty("remark")
    private String mRemark;

    @Override
    public int getDataCount() {
        return mDataCount;
    }

    @Override
    public List<Long> getDataIds() {
        return mDataIds;
    }

    @Override
    public int getEnableStatus() {
        return mEnableStatus;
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

    @Override
    public String getRemark() {
        return mRemark;
    }
}
