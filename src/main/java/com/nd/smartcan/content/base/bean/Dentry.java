/*
 * Maps one directory-entry record: UUID ids, path and names, int type, scope, hits and flag, Long
 * timestamps, a raw info map, a nested INode and an int valid. Instances come either from the
 * no-arg constructor plus setters, as Jackson uses it, or from DentryBuilder. The builder starts
 * type, scope and hits at -1 and flag at -999, and build() copies them into a new Dentry, while
 * the plain constructor leaves every int at 0. Each JSON name comes from one KEY_ constant shared
 * by fields, getters, setters and builder.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.UUID;

public class Dentry {

    /**
     * Each constant is used by the field, its getter, its setter and the builder field, so
     * renaming one changes the JSON key in all of those places together.
     */
    private static final String KEY_DENTRY_ID = "dentry_id";
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_PATH = "path";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_OTHER_NAME = "other_name";
    private static final String KEY_INFO = "info";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_UID = "uid";
    private static final String KEY_HITS = "hits";
    private static final String KEY_CREATE_AT = "create_at";
    private static final String KEY_UPDATE_AT = "update_at";
    private static final String KEY_EXPIRE_AT = "expire_at";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_INODE = "inode";
    private static final String KEY_INODE_ID = "inode_id";
    private static final String KEY_VALID = "valid";

    /**
     * Only the builder's initial flag. A built Dentry whose flag was never set carries -999, while
     * one from the no-arg constructor carries 0.
     */
    private static final int DEFAULT_VALUE_FLAG = -999;

    /**
     * 文件实体ID
     */
    @JsonProperty(KEY_DENTRY_ID)
    private UUID mDentryId;

    /**
     * 文件所在服务ID
     */
    @JsonProperty(KEY_SERVICE_ID)
    private UUID mServiceId;

    /**
     * 文件父目录Id
     */
    @JsonProperty(KEY_PARENT_ID)
    private UUID mParentId;

    /**
     * 文件在服务器中路径
     */
    @JsonProperty(KEY_PATH)
    private String mPath;

    /**
     * this dentry is a file, folder or link
     */
    @JsonProperty(KEY_TYPE)
    private int mType;

    /**
     * 文件名称
     */
    @JsonProperty(KEY_NAME)
    private String mName;

    /**
     * 文件备注名称
     */
    @JsonProperty(KEY_OTHER_NAME)
    private String mOtherName;

    /**
     * 用于扩展
     */
    @JsonProperty(KEY_INFO)
    private Map mInfo;

    /**
     * group, person, service, host or time limit
     */
    @JsonProperty(KEY_SCOPE)
    private int mScope;

    /**
     * 创建者用户ID
     */
    @JsonProperty(KEY_UID)
    private Long mUid;

    /**
     * 点击率
     */
    @JsonProperty(KEY_HITS)
    private int mHits;

    /**
     * 创建时间
     */
    @JsonProperty(KEY_CREATE_AT)
    private Long mCreateAt;

    /**
     * 更新时间
     */
    @JsonProperty(KEY_UPDATE_AT)
    private Long mUpdateAt;

    /**
     * 过期时间
     */
    @JsonProperty(KEY_EXPIRE_AT)
    private Long mExpireAt;

    /**
     * recycle store bit
     */
    @JsonProperty(KEY_FLAG)
    private int mFlag;

    /**
     * The nested INode is stored by reference; nothing here checks it for null.
     */
    @JsonProperty(KEY_INODE)
    private INode mINode;

    /**
     * INodeId
     */
    @JsonProperty(KEY_INODE_ID)
    private UUID mINodeId;

    /**
     * 是否是有效的（没被删除）
     */
    @JsonProperty(KEY_VALID)
    private int valid;

    /**
     * The getters are final, so a subclass cannot change what Jackson reads. Each getter carries
     * the same key as its field, so both map to one JSON property.
     */
    @JsonProperty(KEY_CREATE_AT)
    public final Long getCreateAt() {
        return mCreateAt;
    }

    @JsonProperty(KEY_DENTRY_ID)
    public final UUID getDentryId() {
        return mDentryId;
    }

    /**
     * Boxed Long, so an absent timestamp is null. The int fields instead read 0, or the builder
     * default.
     */
    @JsonProperty(KEY_EXPIRE_AT)
    public final Long getExpireAt() {
        return mExpireAt;
    }

    @JsonProperty(KEY_FLAG)
    public final int getFlag() {
        return mFlag;
    }

    @JsonProperty(KEY_HITS)
    public final int getHits() {
        return mHits;
    }

    @JsonProperty(KEY_INODE)
    public final INode getINode() {
        return mINode;
    }

    @JsonProperty(KEY_INODE_ID)
    public final UUID getINodeId() {
        return mINodeId;
    }

    @JsonProperty(KEY_INFO)
    public final Map getInfo() {
        // Raw Map, so nothing checks its key or value types.
        return mInfo;
    }

    @JsonProperty(KEY_NAME)
    public final String getName() {
        return mName;
    }

    @JsonProperty(KEY_OTHER_NAME)
    public final String getOtherName() {
        return mOtherName;
    }

    @JsonProperty(KEY_PARENT_ID)
    public final UUID getParentId() {
        return mParentId;
    }

    @JsonProperty(KEY_PATH)
    public final String getPath() {
        return mPath;
    }


    @JsonProperty(KEY_SCOPE)
    public final int getScope() {
        return mScope;
    }

    @JsonProperty(KEY_SERVICE_ID)
    public final UUID getServiceId() {
        return mServiceId;
    }

    @JsonProperty(KEY_TYPE)
    public final int getType() {
        return mType;
    }

    @JsonProperty(KEY_UID)
    public final Long getUid() {
        return mUid;
    }

    @JsonProperty(KEY_UPDATE_AT)
    public final Long getUpdateAt() {
        return mUpdateAt;
    }

    @JsonProperty(KEY_VALID)
    public int getValid() {
        // Not final, unlike the other accessors.
        return valid;
    }

    @JsonProperty(KEY_CREATE_AT)
    public final void setCreateAt(Long createAt) {
        mCreateAt = createAt;
    }

    @JsonProperty(KEY_DENTRY_ID)
    public final void setDentryId(UUID dentryId) {
        mDentryId = dentryId;
    }

    @JsonProperty(KEY_EXPIRE_AT)
    public final void setExpireAt(Long expireAt) {
        mExpireAt = expireAt;
    }

    @JsonProperty(KEY_FLAG)
    public final void setFlag(int flag) {
        mFlag = flag;
    }

    @JsonProperty(KEY_HITS)
    public final void setHits(int hits) {
        mHits = hits;
    }

    @JsonProperty(KEY_INODE)
    public final void setINode(INode iNode) {
        mINode = iNode;
    }

    @JsonProperty(KEY_INODE_ID)
    public final void setINodeId(UUID INodeId) {
        mINodeId = INodeId;
    }

    @JsonProperty(KEY_INFO)
    public final void setInfo(Map info) {
        mInfo = info;
    }

    @JsonProperty(KEY_NAME)
    public final void setName(String name) {
        mName = name;
    }

    @JsonProperty(KEY_OTHER_NAME)
    public final void setOtherName(String otherName) {
        mOtherName = otherName;
    }

    @JsonProperty(KEY_PARENT_ID)
    public final void setParentId(UUID parentId) {
        mParentId = parentId;
    }

    @JsonProperty(KEY_PATH)
    public final void setPath(String path) {
        mPath = path;
    }

    @JsonProperty(KEY_SCOPE)
    public final void setScope(int scope) {
        mScope = scope;
    }

    @JsonProperty(KEY_SERVICE_ID)
    public final void setServiceId(UUID serviceId) {
        mServiceId = serviceId;
    }

    @JsonProperty(KEY_TYPE)
    public final void setType(int type) {
        mType = type;
    }

    @JsonProperty(KEY_UID)
    public final void setUid(Long uid) {
        mUid = uid;
    }

    @JsonProperty(KEY_UPDATE_AT)
    public final void setUpdateAt(Long updateAt) {
        mUpdateAt = updateAt;
    }

    @JsonProperty(KEY_VALID)
    public void setValid(int valid) {
        this.valid = valid;
    }

    @Override
    public final String toString() {
        // UUIDs and Longs are wrapped in single quotes like strings; a null prints as 'null'. The
        // list ends at mINode, so mINodeId and valid do not appear.
        return "Dentry{" +
                "mDentryId='" + mDentryId + '\'' +
                ", mServiceId='" + mServiceId + '\'' +
                ", mParentId='" + mParentId + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mType=" + mType +
                ", mName='" + mName + '\'' +
                ", mOtherName='" + mOtherName + '\'' +
                ", mInfo=" + mInfo +
                ", mScope=" + mScope +
                ", mUid=" + mUid +
                ", mHits=" + mHits +
                ", mCreateAt='" + mCreateAt + '\'' +
                ", mUpdateAt='" + mUpdateAt + '\'' +
                ", mExpireAt='" + mExpireAt + '\'' +
                ", mFlag=" + mFlag +
                ", mINode=" + mINode +
                '}';
    }

    /**
     * Leaves type, scope, hits, flag and valid at 0 and every reference at null.
     */
    public Dentry() {
    }

    public Dentry(DentryBuilder builder) {
        // Copies the builder's values by assignment, so the info map and INode are shared with the
        // builder, not duplicated. valid has no builder counterpart and stays 0.
        mDentryId = builder.mDentryId;
        mServiceId = builder.mServiceId;
        mParentId = builder.mParentId;
        mPath = builder.mPath;
        mType = builder.mType;
        mName = builder.mName;
        mOtherName = builder.mOtherName;
        mInfo = builder.mInfo;
        mScope = builder.mScope;
        mUid = builder.mUid;
        mHits = builder.mHits;
        mCreateAt = builder.mCreateAt;
        mUpdateAt = builder.mUpdateAt;
        mExpireAt = builder.mExpireAt;
        mFlag = builder.mFlag;
        mINode = builder.mINode;
        mINodeId = builder.mINodeId;
    }

    /**
     * The builder fields carry the same JSON names as Dentry. Each setter returns the builder for
     * chaining.
     */
    public static final class DentryBuilder {

        @JsonProperty(KEY_DENTRY_ID)
        private UUID mDentryId;
        @JsonProperty(KEY_SERVICE_ID)
        private UUID mServiceId;
        @JsonProperty(KEY_PARENT_ID)
        private UUID mParentId;
        @JsonProperty(KEY_PATH)
        private String mPath;
        /**
         * For example, new DentryBuilder().setName("a").setType(0).build() yields type 0, scope
         * -1, hits -1 and flag -999, with all other fields null.
         */
        @JsonProperty(KEY_TYPE)
        private int mType = -1;
        @JsonProperty(KEY_NAME)
        private String mName;
        @JsonProperty(KEY_OTHER_NAME)
        private String mOtherName;
        @JsonProperty(KEY_INFO)
        private Map mInfo;
        @JsonProperty(KEY_SCOPE)
        private int mScope = -1;
        @JsonProperty(KEY_UID)
        private Long mUid;
        @JsonProperty(KEY_HITS)
        private int mHits = -1;
        @JsonProperty(KEY_CREATE_AT)
        private Long mCreateAt;
        @JsonProperty(KEY_UPDATE_AT)
        private Long mUpdateAt;
        @JsonProperty(KEY_EXPIRE_AT)
        private Long mExpireAt;
        /**
         * Defaults to -999 rather than 0.
         */
        @JsonProperty(KEY_FLAG)
        private int mFlag = DEFAULT_VALUE_FLAG;
        @JsonProperty(KEY_INODE)
        private INode mINode;
        @JsonProperty(KEY_INODE_ID)
        private UUID mINodeId;

        public DentryBuilder() {
        }

        public Dentry build() {
            // Each call makes a new Dentry from the current values, so one builder can produce
            // several entries. Later setter calls do not alter Dentries already built, though they
            // still share the same map and INode objects.
            return new Dentry(this);
        }

        @JsonProperty(KEY_CREATE_AT)
        public DentryBuilder setCreateAt(Long createAt) {
            mCreateAt = createAt;
            // Returning this lets calls chain up to build().
            return this;
        }

        @JsonProperty(KEY_DENTRY_ID)
        public DentryBuilder setDentryId(UUID dentryId) {
            mDentryId = dentryId;
            return this;
        }

        @JsonProperty(KEY_EXPIRE_AT)
        public DentryBuilder setExpireAt(Long expireAt) {
            mExpireAt = expireAt;
            return this;
        }

        @JsonProperty(KEY_FLAG)
        public DentryBuilder setFlag(int flag) {
            mFlag = flag;
            return this;
        }

        @JsonProperty(KEY_HITS)
        public DentryBuilder setHits(int hits) {
            mHits = hits;
            return this;
        }

        @JsonProperty(KEY_INODE)
        public DentryBuilder setINode(INode INode) {
            mINode = INode;
            return this;
        }

        @JsonProperty(KEY_INODE_ID)
        public DentryBuilder setINodeId(UUID INodeId) {
            mINodeId = INodeId;
            return this;
        }

        @JsonProperty(KEY_INFO)
        public DentryBuilder setInfo(Map info) {
            mInfo = info;
            return this;
        }

        @JsonProperty(KEY_NAME)
        public DentryBuilder setName(String name) {
            mName = name;
            return this;
        }

        @JsonProperty(KEY_OTHER_NAME)
        public DentryBuilder setOtherName(String otherName) {
            mOtherName = otherName;
            return this;
        }

        @JsonProperty(KEY_PARENT_ID)
        public DentryBuilder setParentId(UUID parentId) {
            mParentId = parentId;
            return this;
        }

        @JsonProperty(KEY_PATH)
        public DentryBuilder setPath(String path) {
            mPath = path;
            return this;
        }

        @JsonProperty(KEY_SCOPE)
        public DentryBuilder setScope(int scope) {
            mScope = scope;
            return this;
        }

        @JsonProperty(KEY_SERVICE_ID)
        public DentryBuilder setServiceId(UUID serviceId) {
            mServiceId = serviceId;
            return this;
        }

        @JsonProperty(KEY_TYPE)
        public DentryBuilder setType(int type) {
            mType = type;
            return this;
        }

        @JsonProperty(KEY_UID)
        public DentryBuilder setUid(Long uid) {
            mUid = uid;
            return this;
        }

        @JsonProperty(KEY_UPDATE_AT)
        public DentryBuilder setUpdateAt(Long updateAt) {
            mUpdateAt = updateAt;
            return this;
        }
    }
}
