/*
 * Maps a guardian record from JSON onto the Guardian interface. It covers account, user and org
 * ids, age group, adult flag, the guardian's email and mobile, guardian status, and nick and real
 * names. With no setters, values come only from deserialization, and absent keys leave ids and
 * ints at 0 and strings null. It also implements Serializable, and all its fields are primitives
 * or Strings.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Guardian;

import java.io.Serializable;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuardianInternal implements Guardian, Serializable{

    @JsonProperty("account_id")
    private long mAccountId;
    @JsonProperty("age_group")
    private int mAgeGroup;
    @JsonProperty("guardian_email")
    private String mGuardianEmail;
    /**
     * Guardian contact details are plain strings taken as they appear in the JSON; no format check
     * is made.
     */
    @JsonProperty("guardian_mobile")
    private String mGuardianMobile;
    @JsonProperty("guardian_status")
    private int mGuardianStatus;
    /**
     * is_adult is bound as an int, not a boolean, and getIsAdult returns it as read without
     * interpreting it.
     */
    @JsonProperty("is_adult")
    private int mIsAdult;
    @JsonProperty("nick_name")
    private String mNickName;
    @JsonProperty("org_id")
    private long mOrgId;
    @JsonProperty("real_name")
    private String mRealName;
    @JsonProperty("user_id")
    private long mUserId;

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    @Override
    public int getAgeGroup() {
        return mAgeGroup;
    }

    @Override
    public String getGuardianEmail() {
        return mGuardianEmail;
    }

    @Override
    public String getGuardianMobile() {
        return mGuardianMobile;
    }

    @Override
    public int getGuardianStatus() {
        return mGuardianStatus;
    }

    @Override
    public int getIsAdult() {
        return mIsAdult;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public long getOrgId() {
        return mOrgId;
    }

    @Override
    public String getRealName() {
        return mRealName;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }
}
