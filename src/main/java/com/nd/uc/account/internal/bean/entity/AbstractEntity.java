/*
 * Base class for cacheable entities. It stamps a creation time when the object is built and
 * carries an expiry flag. It also supplies defaults for the Entity contract: no id,
 * CacheType.UNKNOWN, not mock data, and needing cache. Subclasses may override these defaults, and
 * toString renders the object as JSON through JsonUtil.
 */
package com.nd.uc.account.internal.bean.entity;

import androidx.annotation.NonNull;

import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

/**
 * 可转为jackson解析的实体类
 *
 */
public abstract class AbstractEntity<T> implements Entity<T> {

    private boolean mIsExpire;
    /**
     * Captured once, at construction. setCreateTime replaces it afterwards.
     */
    private long createTime = System.currentTimeMillis();

    @Override
    public T getId() {
        return null;
    }

    @Override
    public CacheType getCacheType() {
        return CacheType.UNKNOWN;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean isExpire() {
        return mIsExpire;
    }

    @Override
    public boolean isMockData() {
        return false;
    }

    @Override
    public boolean needCache() {
        return true;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setIsExpire(final boolean isExpire) {
        mIsExpire = isExpire;
    }

    @NonNull
    public String toString() {
        // If JSON conversion throws IOException, the stack trace is printed and Object's default
        // string is returned instead.
        try {
            return JsonUtil.obj2json(this);
        } catch (final IOException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
