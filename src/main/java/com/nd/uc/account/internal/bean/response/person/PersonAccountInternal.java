/*
 * Implements PersonAccount over a JSON user record that Jackson binds field by field from
 * snake_case keys, ignoring unknown ones. Two ways of building it exist. The no-arg constructor
 * serves deserialization. The id constructor builds a placeholder whose names are the id as text
 * and which reports isMockData() true. getId ties the entity base class to the account id. Every
 * getter hands back the stored value as is, with no copying or defaults.
 */
package com.nd.uc.account.internal.bean.response.person;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.uc.account.bean.PersonAccount;
import com.nd.uc.account.internal.bean.entity.AbstractEntity;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：用户实现类
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonAccountInternal extends AbstractEntity<Long> implements PersonAccount {

    /**
     * 账户ID
     */
    @JsonProperty("account_id")
    private long mAccountId;

    @JsonProperty("avatar_data")
    private String mAvatarData;

    @JsonProperty("avatar_source")
    private int mAvatarSource;

    /**
     * Unlike UpdateUserInfoParam, no BirthTime serializer is attached here, so this field uses the
     * mapper's default Date handling.
     */
    @JsonProperty("birthday")
    private Date mBirthday;

    @JsonProperty("country_code")
    private String mCountryCode;

    /**
     * ServiceTimeDeserialize converts create_time into a long, which is 0 when the key is absent.
     */
    @JsonProperty("create_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mCreateTime;

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("email_status")
    private int mEmailStatus;

    /**
     * This is an empty map unless the JSON supplies with_ext; an explicit JSON null replaces it
     * with null.
     */
    @JsonProperty("with_ext")
    private Map<String, Object> mExtInfo = new HashMap<>();

    @JsonProperty("gender")
    private int mGender;

    @JsonProperty("id_card")
    private String mIdCard;

    @JsonProperty("is_real_name_authen")
    private int mIsRealNameAuthen;

    @JsonProperty("mobile")
    private String mMobile;

    @JsonProperty("nick_name")
    private String mNickName;

    @JsonProperty("nick_name_pinyin")
    private String mNickNamePinyin;

    @JsonProperty("nick_name_py")
    private String mNicknamePy;

    @JsonProperty("passport")
    private String mPassport;

    @JsonProperty("real_name")
    private String mRealName;

    @JsonProperty("real_name_pinyin")
    private String mRealNamePinyin;

    @JsonProperty("real_name_py")
    private String mRealNamePy;

    @JsonProperty("region")
    private String mRegion;

    @JsonProperty("telephone")
    private String mTelephone;

    @JsonProperty("user_name")
    private String mUserName;

    /**
     * 是否注销
     */
    @JsonProperty("is_canceled")
    private int isCanceled;

    private boolean mIsMockData;

    /**
     * Used by Jackson. It leaves mIsMockData false and every other field at its default until
     * binding runs.
     */
    public PersonAccountInternal() {
    }

    /**
     * 以账户ID填充昵称和真实姓名的模拟数据
     */
    public PersonAccountInternal(long id) {
        // Example: new PersonAccountInternal(1001) gives nick name "1001" and real name "1001"
        // with mock set to true. All other fields stay null or 0, and mExtInfo stays empty.
        mAccountId = id;
        mNickName = String.valueOf(mAccountId);
        mRealName = String.valueOf(mAccountId);
        mIsMockData = true;
    }

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    /**
     * 获取头像
     */
    @Override
    public String getAvatarData() {
        return mAvatarData;
    }

    @Override
    public int getAvatarSource() {
        return mAvatarSource;
    }

    @Override
    public Date getBirthday() {
        return mBirthday;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public long getCreateTime() {
        return mCreateTime;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public int getEmailStatus() {
        return mEmailStatus;
    }

    /**
     * Returns the internal map itself, so changes a caller makes show up in this object.
     */
    @Override
    public Map<String, Object> getExtInfo() {
        return mExtInfo;
    }

    @Override
    public int getGender() {
        return mGender;
    }

    @Override
    public String getIdCard() {
        return mIdCard;
    }

    @Override
    public int getIsRealNameAuthen() {
        return mIsRealNameAuthen;
    }

    @Override
    public String getMobile() {
        return mMobile;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public String getNickNamePinyin() {
        return mNickNamePinyin;
    }

    @Override
    public String getNicknamePy() {
        return mNicknamePy;
    }

    @Override
    public String getPassport() {
        return mPassport;
    }

    @Override
    public String getRealName() {
        return mRealName;
    }

    @Override
    public String getRealNamePinyin() {
        return mRealNamePinyin;
    }

    @Override
    public String getRealNamePy() {
        return mRealNamePy;
    }

    public String getRegion() {
        return mRegion;
    }

    @Override
    public String getTelephone() {
        return mTelephone;
    }

    @Override
    public String getUserName() {
        return mUserName;
    }

    /**
     * Returns the raw int from is_canceled rather than a boolean, so callers must compare the
     * value themselves.
     */
    @Override
    public int isCanceled() {
        return isCanceled;
    }

    @Override
    public boolean isMockData() {
        return mIsMockData;
    }

    /**
     * Boxes the primitive account id, so it never returns null. It is 0 when account_id was
     * absent.
     */
    @Override
    public Long getId() {
        return getAccountId();
    }
}
