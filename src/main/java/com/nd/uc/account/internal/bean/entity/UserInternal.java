/*
 * Holds one user record that Jackson reads from and writes to JSON, and exposes it through the
 * User interface. Jackson fills the annotated fields directly. Custom serializer pairs handle the
 * birthday, the tag ids and the update time. The getters mostly return those fields as stored, but
 * a few derive values, such as a display name and a signature. The uid also serves as the entity
 * id, and the cache type is fixed to USER, which CacheType maps back to this class. A second
 * constructor builds a placeholder user from a bare uid and marks it as mock data.
 */
package com.nd.uc.account.internal.bean.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.bean.serialize.BirthTimeDeserialize;
import com.nd.uc.account.internal.bean.serialize.BirthTimeSerialize;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeSerialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsDeserialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Getter and setter detection is turned off, so Jackson binds only the fields marked with
 * JsonProperty. Computed getters such as getDisplayName, getSignature, getCacheType and getId
 * therefore never appear in the JSON. Input keys with no matching field are dropped instead of
 * failing the parse.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInternal extends AbstractEntity<Long> implements User {

    @JsonProperty("account_id")
    private long mAccountId;

    @JsonProperty("avatar_data")
    private String mAvatarData;

    @JsonProperty("avatar_source")
    private int mAvatarSource;

    /**
     * The birthday is converted between its JSON form and a Date by the BirthTime serializer pair,
     * not by Jackson's default date handling.
     */
    @JsonProperty("birthday")
    @JsonDeserialize(using = BirthTimeDeserialize.class)
    @JsonSerialize(using = BirthTimeSerialize.class)
    private Date mBirthday;

    @JsonProperty("country_code")
    private String mCountryCode;

    @JsonProperty("create_type")
    private int mCreateType;

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("email_status")
    private int mEmailStatus;


    /**
     * Starts as an empty map, so getExtInfo returns a non-null map when the JSON has no ext_info
     * key; mRealmExtInfo and mExtByStandard start the same way.
     */
    @JsonProperty("ext_info")
    private Map<String, Object> mExtInfo = new HashMap<>();

    @JsonProperty("realm_ext_info")
    private Map<String, Object> mRealmExtInfo = new HashMap<>();

    @JsonProperty("gender")
    private int mGender;

    @JsonProperty("id_card")
    private String mIdCard;

    @JsonProperty("is_canceled")
    private int isCanceled;

    @JsonProperty("is_enable")
    private int mIsEnable;

    @JsonProperty("is_real_name_authen")
    private int mIsRealNameAuthen;

    @JsonProperty("mobile")
    private String mMobile;

    @JsonProperty("mobile_status")
    private int mMobileStatus;

    @JsonProperty("nick_name")
    private String mNickName;

    @JsonProperty("nick_name_pinyin")
    private String mNickNamePinyin;

    @JsonProperty("nick_name_py")
    private String mNicknamePy;

    @JsonProperty("node_id")
    private long mNodeId;

    /**
     * contentAs makes Jackson build each list element as a NodeItemInternal.
     */
    @JsonProperty("node_items")
    @JsonDeserialize(contentAs = NodeItemInternal.class)
    private List<NodeItemInternal> mNodeItems;

    @JsonProperty("node_name")
    private String mNodeName;

    @JsonProperty("node_path")
    private String mNodePath;

    @JsonProperty("org_code")
    private String mOrgCode;

    @JsonProperty("org_id")
    private long mOrgId;

    @JsonProperty("org_info")
    private OrgInternal mOrgInfo;

    @JsonProperty("org_name")
    private String mOrgName;

    @JsonProperty("org_user_code")
    private String mOrgUserCode;

    @JsonProperty("passport")
    private String mPassport;

    @JsonProperty("real_name")
    private String mRealName;

    @JsonProperty("real_name_pinyin")
    private String mRealNamePinyin;

    @JsonProperty("real_name_py")
    private String mRealNamePy;

    @JsonProperty("ext_by_standard")
    private Map<String, Object> mExtByStandard = new HashMap<>();

    /**
     * The TagIds pair converts tag_ids between its JSON form and the single String kept here.
     */
    @JsonProperty("tag_ids")
    @JsonDeserialize(using = TagIdsDeserialize.class)
    @JsonSerialize(using = TagIdsSerialize.class)
    private String mTagIds;

    @JsonProperty("telephone")
    private String mTelephone;

    /**
     * The update time is kept as a long and converted by the ServiceTime serializer pair.
     */
    @JsonProperty("update_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    @JsonSerialize(using = ServiceTimeSerialize.class)
    private long mUpdateTime;

    @JsonProperty("user_id")
    private long mUid;

    /**
     * This field has no JsonProperty, and field detection stays at Jackson's default of public
     * fields only, so JSON never reads or writes this private flag. Only the uid constructor sets
     * it to true.
     */
    @JsonIgnoreProperties
    private boolean mIsMockData;

    @Override
    public long getAccountId() {
        return mAccountId;
    }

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

    /**
     * Fixed to USER, which CacheType links back to UserInternal through getEntityClass.
     */
    @Override
    public CacheType getCacheType() {
        return CacheType.USER;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public int getCreateType() {
        return mCreateType;
    }

    /**
     * Returns the first non-empty value among nick name, real name and org user code, and
     * otherwise the uid as text. TextUtils.isEmpty treats null and "" alike. For example, with
     * nick name null, real name "" and org user code null, getOrgUserCode gives "", which is
     * skipped, so uid 1024 yields "1024".
     */
    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(getNickName())) {
            return getNickName();
        }
        if (!TextUtils.isEmpty(getRealName())) {
            return getRealName();
        }
        if (!TextUtils.isEmpty(getOrgUserCode())) {
            return getOrgUserCode();
        }
        return String.valueOf(getUid());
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
     * Returns the map held by this object, not a copy, so changes made by a caller show up in
     * later reads; getExtInfo and getRealmExtInfo behave the same way.
     */
    @Override
    public Map<String, Object> getExtByStandard() {
        return mExtByStandard;
    }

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

    /**
     * The entity id is the uid, boxed to Long for AbstractEntity.
     */
    @Override
    public Long getId() {
        return getUid();
    }

    @Override
    public int getIsEnable() {
        return mIsEnable;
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
    public int getMobileStatus() {
        return mMobileStatus;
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
    public long getNodeId() {
        return mNodeId;
    }

    @Override
    public List<NodeItemInternal> getNodeItems() {
        return mNodeItems;
    }

    @Override
    public String getNodeName() {
        return mNodeName;
    }

    @Override
    public String getNodePath() {
        return mNodePath;
    }

    @Override
    public String getOrgCode() {
        return mOrgCode;
    }

    @Override
    public long getOrgId() {
        return mOrgId;
    }

    @Override
    public Org getOrgInfo() {
        return mOrgInfo;
    }

    @Override
    public String getOrgName() {
        return mOrgName;
    }

    /**
     * Never returns null: a missing org user code reads as "", which getDisplayName then skips as
     * empty.
     */
    @Override
    public String getOrgUserCode() {
        return mOrgUserCode == null ? "" : mOrgUserCode;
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

    @Override
    public Map<String, Object> getRealmExtInfo() {
        return mRealmExtInfo;
    }

    /**
     * Reads the signature from realm_ext_info under a fixed key and returns "" when the key is
     * absent or its value is null. A value there that is not a String fails the cast with
     * ClassCastException.
     */
    @Override
    public String getSignature() {
        String signature = (String) mRealmExtInfo.get("uc.sdp.nd.signature");
        return signature == null ? "" : signature;
    }

    public String getTagIds() {
        return mTagIds;
    }

    @Override
    public String getTelephone() {
        return mTelephone;
    }

    @Override
    public long getUid() {
        return mUid;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public int isCanceled() {
        return isCanceled;
    }

    @Override
    public boolean isMockData() {
        return mIsMockData;
    }

    /**
     * Jackson needs a no-argument constructor to create the instance before it fills the fields.
     */
    public UserInternal() {
    }

    /**
     * Builds a mock user for a bare uid. Nick name and real name are both set to the uid as text,
     * so for uid 7 getDisplayName returns "7". Most other strings are "", and the maps and node
     * list are empty. Node name, node path, org info and tag ids stay null, so readers must handle
     * null even on mock users. Numeric fields keep 0 and the birthday stays null.
     */
    public UserInternal(long uid) {
        mUid = uid;
        mNickName = String.valueOf(uid);
        mRealName = String.valueOf(uid);
        mIsMockData = true;
        mAvatarData = "";
        mCountryCode = "";
        mEmail = "";
        mExtByStandard = new HashMap<>();
        mExtInfo = new HashMap<>();
        mIdCard = "";
        mMobile = "";
        mNickNamePinyin = "";
        mNicknamePy = "";
        mNodeItems = new ArrayList<>();
        mNodeName = null;
        mNodePath = null;
        mOrgCode = "";
        mOrgInfo = null;
        mOrgUserCode = "";
        mPassport = "";
        mRealNamePinyin = "";
        mRealNamePy = "";
        mRealmExtInfo = new HashMap<>();
        mTagIds = null;
        mTelephone = "";
    }
}
