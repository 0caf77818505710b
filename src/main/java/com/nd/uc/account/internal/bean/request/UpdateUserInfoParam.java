/*
 * Request body for updating a user's profile, turned into JSON by Jackson. Getter and setter
 * detection is switched off, so only the annotated private fields are mapped, each to the
 * snake_case key in its @JsonProperty. Callers fill the object through the write-only setters and
 * then serialize it. Unknown keys are ignored if the class is ever read back. toString renders the
 * same JSON.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nd.uc.account.internal.bean.serialize.BirthTimeDeserialize;
import com.nd.uc.account.internal.bean.serialize.BirthTimeSerialize;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：修改用户信息请求参数
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserInfoParam {

    @JsonProperty("avatar_data")
    private String mAvatarData;

    /**
     * A primitive int holds 0 when never set, so "not set" cannot be told apart from an explicit
     * 0; the same holds for mGender.
     */
    @JsonProperty("avatar_source")
    private int mAvatarSource;

    /**
     * Birthday goes through BirthTimeSerialize on write and BirthTimeDeserialize on read instead
     * of Jackson's default Date handling, so both classes must agree on the format.
     */
    @JsonProperty("birthday")
    @JsonDeserialize(using = BirthTimeDeserialize.class)
    @JsonSerialize(using = BirthTimeSerialize.class)
    private Date mBirthday;

    /**
     * Starts as an empty map rather than null. setExtInfo replaces the map reference itself and
     * accepts null.
     */
    @JsonProperty("with_ext")
    private Map<String, Object> mExtInfo = new HashMap<>();

    @JsonProperty("gender")
    private int mGender;

    @JsonProperty("id_card")
    private String mIdCard;

    @JsonProperty("nick_name")
    private String mNickName;

    @JsonProperty("passport")
    private String mPassport;

    @JsonProperty("real_name")
    private String mRealName;

    @JsonProperty("telephone")
    private String mTelephone;

    @JsonProperty("user_name")
    private String mUserName;

    public void setAvatarData(String avatarData) {
        mAvatarData = avatarData;
    }

    public void setAvatarSource(int avatarSource) {
        mAvatarSource = avatarSource;
    }

    public void setBirthday(Date birthday) {
        mBirthday = birthday;
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        mExtInfo = extInfo;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public void setIdCard(String idCard) {
        mIdCard = idCard;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setPassport(String passport) {
        mPassport = passport;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public void setTelephone(String telephone) {
        mTelephone = telephone;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public String toString() {
        try {
            // Serializes through JsonUtil. On IOException it prints the stack trace and falls back
            // to Object's class-name-and-hash string, so toString never throws.
            return JsonUtil.obj2json(this);
        } catch (IOException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
