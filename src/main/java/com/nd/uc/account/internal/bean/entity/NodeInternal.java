/*
 * Holds one node of an organization tree, filled from JSON by Jackson through the snake_case keys
 * on its fields. tag_ids and update_time pass through custom serializers. As a cache entity it is
 * keyed by node ID and reports CacheType.NODE. needCache opts out when the node ID equals the org
 * ID and otherwise defers to AbstractEntity. The one-argument constructor builds a placeholder
 * flagged as mock data.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nd.uc.account.bean.Node;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsDeserialize;
import com.nd.uc.account.internal.bean.serialize.TagIdsSerialize;

import java.util.Map;

/**
 * With getter and setter detection off, get-prefixed methods such as getCacheType and getId are
 * not picked up as JSON properties. Only the annotated fields are mapped, and keys not listed are
 * ignored.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeInternal extends AbstractEntity<Long> implements Node {

    /**
     * MockDataFlag
     */
    @JsonIgnoreProperties
    private boolean mIsMockData;

    /**
     * 扩展字段信息
     */
    @JsonProperty("ext_info")
    private Map<String, Object> mExtInfo;

    /**
     * 节点 ID
     */
    @JsonProperty("node_id")
    private long mNodeId;

    /**
     * 节点名称
     */
    @JsonProperty("node_name")
    private String mNodeName;

    /**
     * 节点名称拼音
     */
    @JsonProperty("node_name_pinyin")
    private String mNodeNamePinyin;

    /**
     * 节点名称拼音简写
     */
    @JsonProperty("node_name_py")
    private String mNodeNamePy;

    /**
     * 节点路径
     */
    @JsonProperty("node_path")
    private String mNodePath;

    /**
     * 节点类型
     */
    @JsonProperty("node_type")
    private String mNodeType;

    /**
     * 所属机构 ID
     */
    @JsonProperty("org_id")
    private long mOrgId;

    /**
     * 父节点 ID
     */
    @JsonProperty("parent_id")
    private long mParentId;

    /**
     * 排序号
     */
    @JsonProperty("seq")
    private String mSeq;

    /**
     * 节点下人数
     */
    @JsonProperty("user_amount")
    private int mUserAmount;

    /**
     * 标签id列表
     */
    @JsonProperty("tag_ids")
    @JsonDeserialize(using = TagIdsDeserialize.class)
    @JsonSerialize(using = TagIdsSerialize.class)
    private String mTagIds;

    /**
     * 更新时间
     */
    @JsonProperty("update_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mUpdateTime;

    @Override
    public CacheType getCacheType() {
        // Returns a fixed value; OrgInternal returns ORG instead.
        return CacheType.NODE;
    }

    @Override
    public Map<String, Object> getExtInfo() {
        return mExtInfo;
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
    public String getNodeNamePinyin() {
        return mNodeNamePinyin;
    }

    @Override
    public String getNodeNamePy() {
        return mNodeNamePy;
    }

    @Override
    public String getNodePath() {
        return mNodePath;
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
    public long getParentId() {
        return mParentId;
    }

    @Override
    public String getSeq() {
        return mSeq;
    }

    /**
     * Holds the tag_ids value in the form TagIdsDeserialize produced, and TagIdsSerialize writes
     * it back.
     */
    public String getTagIds() {
        return mTagIds;
    }

    /**
     * Holds the update_time value after ServiceTimeDeserialize converts it, or 0 when the key is
     * absent.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public int getUserAmount() {
        return mUserAmount;
    }

    @Override
    public boolean isMockData() {
        return mIsMockData;
    }

    @Override
    public boolean needCache() {
        // When node and org IDs match, the node is not cached: node 42 in org 42 returns false,
        // while node 43 in org 42 defers to the parent. Both IDs start at 0, so a node whose IDs
        // were never filled also returns false, as does mock node 0.
        if (getNodeId() == getOrgId()) {
            return false;
        }
        return super.needCache();
    }

    /**
     * Builds a placeholder: ID 7 gives the name "Node7" and seq "1000". Org ID, parent ID, user
     * amount and update time stay 0, and isMockData returns true.
     */
    public NodeInternal(long nodeId) {
        mNodeId = nodeId;
        mNodeName = "Node" + nodeId;
        mIsMockData = true;
        mExtInfo = null;
        mNodeNamePinyin = "";
        mNodeNamePy = "";
        mNodeType = "";
        mSeq = "1000";
        mTagIds = null;
    }

    /**
     * Used by Jackson, which fills the fields after construction; isMockData stays false.
     */
    public NodeInternal() {
    }

    @Override
    public Long getId() {
        // The cache key is the node ID, boxed from the primitive.
        return getNodeId();
    }
}
