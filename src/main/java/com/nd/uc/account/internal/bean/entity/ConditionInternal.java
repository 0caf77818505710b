/*
 * Jackson-bound condition with a code, name, type, visibility status, group id and institution id.
 * Its "group_id" and "inst_id" keys match those of ConditionGroupInternal. toString renders the
 * object as JSON through JsonUtil.
 */
package com.nd.uc.account.internal.bean.entity;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Condition;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionInternal implements Condition {

    @JsonProperty("condition_code")
    private String mConditionCode;

    @JsonProperty("condition_name")
    private String mConditionName;

    @JsonProperty("condition_type")
    private int mConditionTYpe;

    /**
     * Bound from JSON, but no getter here exposes it; it still appears in toString output if
     * JsonUtil serializes annotated fields.
     */
    @JsonProperty("condition_visible_status")
    private int mConditionVisibleStatue;

    @JsonProperty("group_id")
    private String mGroupId;

    @JsonProperty("inst_id")
    private long mInstId;

    @Override
    public String getConditionCode() {
        return mConditionCode;
    }

    @Override
    public String getConditionName() {
        return mConditionName;
    }

    /**
     * Returns the int bound from "condition_type", or 0 when that key is missing.
     */
    @Override
    public int getConditionType() {
        return mConditionTYpe;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public long getInstId() {
        return mInstId;
    }

    @NonNull
    public String toString() {
        try {
            return JsonUtil.obj2json(this);
        } catch (final IOException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
