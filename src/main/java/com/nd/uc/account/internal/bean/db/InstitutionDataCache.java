/*
 * Maps one row of the ORMLite table "cache": a long id as the key, a cache type code, a creation
 * timestamp, and an Entity<Long>. The entity is stored in the "cache" column as Java-serialized
 * bytes. The entity can only be supplied through the four-argument constructor, because there is
 * no setter for it.
 */
package com.nd.uc.account.internal.bean.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.types.SerializableType;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.uc.account.internal.bean.entity.Entity;

/**
 * 基础缓存表
 *
 */
@DatabaseTable(tableName = "cache")
public class InstitutionDataCache {

    /**
     * cache中对应的key
     */
    @DatabaseField(id = true, columnName = "id")
    private long mId;

    /**
     * 缓存类型
     */
    @DatabaseField(columnName = "type")
    private int mType;

    /**
     * 缓存创建时间
     */
    @DatabaseField(columnName = "create_time")
    private long mCreateTime;

    /**
     * 保存于数据库的实体
     */
    @DatabaseField(persisterClass = SerializableType.class, columnName = "cache")
    private Entity<Long> mCache;

    /**
     * ORMLite needs this constructor to build objects when it reads rows. Every field keeps its
     * default value until the row's columns are filled in.
     */
    public InstitutionDataCache() {
    }

    /**
     * The id is the table's key, so two objects built with the same id refer to the same row.
     */
    public InstitutionDataCache(final long id, final int type, final long createTime, final Entity<Long> cache) {
        mId = id;
        mType = type;
        mCreateTime = createTime;
        mCache = cache;
    }

    /**
     * Returns the entity as deserialized from the "cache" column. SerializableType can only
     * persist an entity that implements Serializable.
     */
    public Entity<Long> getCache() {
        return mCache;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public void setCreateTime(final long createTime) {
        mCreateTime = createTime;
    }

    public void setId(final long id) {
        mId = id;
    }

    public void setType(final int type) {
        mType = type;
    }
}
