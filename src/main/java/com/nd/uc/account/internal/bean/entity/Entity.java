package com.nd.uc.account.internal.bean.entity;

import com.nd.uc.account.internal.bean.enums.CacheType;

import java.io.Serializable;

/**
 * An item of the memory and database caches, keyed by its id and cache type. Serializable, since
 * the data cache database keeps it as a serialized column.
 */
public interface Entity<T> extends Serializable {

    T getId();

    CacheType getCacheType();

    long getCreateTime();

    boolean isExpire();

    void setIsExpire(boolean isExpire);

    /**
     * True for a placeholder handed out while requests are degraded.
     */
    boolean isMockData();

    boolean needCache();
}
