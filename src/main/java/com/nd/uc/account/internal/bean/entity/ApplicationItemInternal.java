/*
 * Jackson model of one review application entry. It maps flat JSON keys: area codes at three
 * levels, apply status, application id, node type, name and id, organization name and id, join
 * type, type name, account id and reject reason. Getters and setters are hidden from
 * auto-detection, so only the @JsonProperty fields bind, and unknown keys are dropped. Absent
 * numbers read as 0 and absent strings as null.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.ApplicationItem;

/**
 * 运营审核信息
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationItemInternal implements ApplicationItem {

    @JsonProperty("area_code_level_one")
    private String mAreaCodeLevelOne;

    @JsonProperty("area_code_level_two")
    private String mAreaCodeLevelTwo;

    @JsonProperty("area_code_level_three")
    private String mAreaCodeLevelThree;

    @JsonProperty("apply_status")
    private int mApplyStatus;

    /**
     * The JSON key is plain "id", but the interface exposes it as getApplyId.
     */
    @JsonProperty("id")
    private String mId;

    @JsonProperty("node_type")
    private String mNodeType;

    @JsonProperty("node_name")
    private String mNodeName;

    @JsonProperty("node_id")
    private long mNodeId;

    @JsonProperty("org_name")
    private String mOrgName;

    @JsonProperty("org_id")
    private long mOrgId;

    /**
     * Bound as an int from "person_join_type". This class gives the numbers no meaning of its own.
     */
    @JsonProperty("person_join_type")
    private int mPersonJoinType;

    @JsonProperty("type_name")
    private String mTypeName;

    @JsonProperty("account_id")
    private long mAccountId;

    @JsonProperty("reject_reason")
    private String mRejectReason;

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    /**
     * Returns the value bound from the JSON "id" key.
     */
    @Override
    public String getApplyId() {
        return mId;
    }

    @Override
    public int getApplyStatus() {
        return mApplyStatus;
    }

    @Override
    public String getAreaCodeLevelOne() {
        return mAreaCodeLevelOne;
    }

    @Override
    public String getAreaCodeLevelThree() {
        return mAreaCodeLevelThree;
    }

    @Override
    public String getAreaCodeLevelTwo() {
        return mAreaCodeLevelTwo;
    }

    @Override
    public long getNodeId() {
        return mNodeId;
    }

    @Override
    public String getNodeName() {
        return mNodeName;
    }

    @Override
    public String getNodeType() {
        return mNodeType;
    }

    @Override
    public long getOrgId() {
        return mOrgId;
    }

    @Override
    public String getOrgName() {
        return mOrgName;
    }

    @Override
    public int getPersonJoinType() {
        return mPersonJoinType;
    }

    /**
     * Returns null unless the JSON carried a "reject_reason" key.
     */
    @Override
    public String getRejectReason() {
        return mRejectReason;
    }

    @Override
    public String getTypeName() {
        return mTypeName;
    }
}
