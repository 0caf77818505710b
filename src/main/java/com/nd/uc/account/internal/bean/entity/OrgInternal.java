/*
 * Holds an organization record filled from JSON by Jackson through the snake_case keys on its
 * fields. It covers contact and location details, three levels of area code, tag IDs, update time
 * and a list of OrgRelationInternal entries. As a cache entity it is keyed by org ID and reports
 * CacheType.ORG, and unlike NodeInternal it does not override needCache. The one-argument
 * constructor builds a placeholder flagged as mock data. setTagIds and setUpdateTime let code
 * replace two of the values that came from JSON.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsDeserialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsSerialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the annotated fields are mapped. get-prefixed methods such as getAreaCode and getId do not
 * appear in the JSON, and unknown keys are ignored.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgInternal extends AbstractEntity<Long> implements Org {

    /**
     * MockDataFlag
     */
    @JsonIgnoreProperties
    private boolean mIsMockData;

    /**
     * 地址信息
     */
    @JsonProperty("address")
    private String mAddress;

    /**
     * 一级区域编号
     */
    @JsonProperty("area_code_level_one")
    private String mAreaCodeLevelOne;

    /**
     * 三级区域编号
     */
    @JsonProperty("area_code_level_three")
    private String mAreaCodeLevelThree;

    /**
     * 二级区域编号
     */
    @JsonProperty("area_code_level_two")
    private String mAreaCodeLevelTwo;

    /**
     * 联系人
     */
    @JsonProperty("contact")
    private String mContact;

    /**
     * 扩展字段信息
     */
    @JsonProperty("ext_info")
    private Map<String, Object> mExtInfo;

    /**
     * 纬度
     */
    @JsonProperty("latitude")
    private String mLatitude;

    /**
     * 经度
     */
    @JsonProperty("longitude")
    private String mLongitude;

    /**
     * 移动电话
     */
    @JsonProperty("mobile")
    private String mMobile;

    /**
     * 国家行政区域编号
     */
    @JsonProperty("nation_code")
    private String mNationCode;

    /**
     * 机构类型
     */
    @JsonProperty("node_type")
    private String mNodeType;

    /**
     * 机构代码
     */
    @JsonProperty("org_code")
    private String mOrgCode;

    /**
     * 机构 ID
     */
    @JsonProperty("org_id")
    private long mOrgId;

    /**
     * 机构识别码
     */
    @JsonProperty("org_identity")
    private String mOrgIdentity;

    /**
     * 机构名称
     */
    @JsonProperty("org_name")
    private String mOrgName;

    /**
     * 机构名称拼音
     */
    @JsonProperty("org_name_pinyin")
    private String mOrgNamePinyin;

    /**
     * 机构名称拼音简写
     */
    @JsonProperty("org_name_py")
    private String mOrgNamePy;

    /**
     * 所属机构关系
     */
    @JsonProperty("org_relation")
    private List<OrgRelationInternal> mOrgRelation;

    /**
     * 标签id列表
     */
    @JsonProperty("tag_ids")
    @JsonDeserialize(using = TagIdsDeserialize.class)
    @JsonSerialize(using = TagIdsSerialize.class)
    private String mTagIds;

    /**
     * 类型名称
     */
    @JsonProperty("type_name")
    private String mTypeName;

    /**
     * 更新时间
     */
    @JsonProperty("update_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mUpdateTime;

    /**
     * 站点地址
     */
    @JsonProperty("website")
    private String mWebsite;

    /**
     * 个人是否可加入机构
     */
    @JsonProperty("person_join_type")
    private int mPersonJoinType;

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String getAreaCodeLevelOne() {
        return mAreaCodeLevelOne;
    }

    @Override
    public String getAreaCodeLevelThree() {
        return mAreaCodeLevelThree;
    }

    /**
     * Always returns an empty string and reads none of the three stored area codes. Use the
     * level-specific getters to read them.
     */
    public String getAreaCode() {
        return "";
    }

    @Override
    public String getAreaCodeLevelTwo() {
        return mAreaCodeLevelTwo;
    }

    @Override
    public CacheType getCacheType() {
        return CacheType.ORG;
    }

    public String getContact() {
        return mContact;
    }

    @Override
    public Map<String, Object> getExtInfo() {
        return mExtInfo;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getMobile() {
        return mMobile;
    }

    @Override
    public String getNationCode() {
        return mNationCode;
    }

    @Override
    public String getNodeType() {
        return mNodeType;
    }

    @Override
    public String getOrgCode() {
        return mOrgCode;
    }

    @Override
    public long getOrgId() {
        return mOrgId;
    }

    public String getOrgIdentity() {
        return mOrgIdentity;
    }

    @Override
    public String getOrgName() {
        return mOrgName;
    }

    @Override
    public String getOrgNamePinyin() {
        return mOrgNamePinyin;
    }

    @Override
    public String getOrgNamePy() {
        return mOrgNamePy;
    }

    @Override
    public List<OrgRelationInternal> getOrgRelation() {
        // Returns the stored list itself, so a caller's changes alter this object. It is null when
        // the JSON has no org_relation key, and also for mock objects.
        return mOrgRelation;
    }

    @Override
    public int getPersonJoinType() {
        // Stays 0 when person_join_type is absent and in mock objects.
        return mPersonJoinType;
    }

    public String getTagIds() {
        return mTagIds;
    }

    @Override
    public String getTypeName() {
        return mTypeName;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public String getWebsite() {
        return mWebsite;
    }

    @Override
    public boolean isMockData() {
        return mIsMockData;
    }

    /**
     * Stores the string as given, replacing whatever TagIdsDeserialize produced.
     */
    public void setTagIds(String tagIds) {
        this.mTagIds = tagIds;
    }

    /**
     * Replaces the converted update_time without going through ServiceTimeDeserialize.
     */
    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Builds a placeholder: ID 12 gives the name "Org12". Unlike the NodeInternal placeholder, ext
     * info is an empty map rather than null. Update time and person join type stay 0, and
     * isMockData returns true.
     */
    public OrgInternal(long orgId) {
        mOrgId = orgId;
        mOrgName = "Org" + orgId;
        mIsMockData = true;
        mAddress = null;
        mAreaCodeLevelOne = "";
        mAreaCodeLevelTwo = "";
        mAreaCodeLevelThree = "";
        mContact = null;
        mExtInfo = new HashMap<String, Object>();
        mLatitude = null;
        mLongitude = null;
        mMobile = null;
        mNationCode = "";
        mNodeType = "";
        mOrgCode = "";
        mOrgIdentity = "";
        mOrgNamePinyin = "";
        mOrgNamePy = "";
        mOrgRelation = null;
        mTagIds = null;
        mTypeName = null;
        mWebsite = null;
    }

    /**
     * Used by Jackson, which fills the fields after construction; isMockData stays false.
     */
    public OrgInternal() {
    }

    @Override
    public Long getId() {
        // The cache key is the org ID, boxed from the primitive.
        return getOrgId();
    }
}
