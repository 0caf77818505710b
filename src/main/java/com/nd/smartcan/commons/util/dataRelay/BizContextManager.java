/*
 * Process-wide singleton that caches business contexts by id in a HashMap in front of an optional
 * IBizContextStorage. createBizContext makes a context bound to the current storage and caches it,
 * and getBizContext looks in the cache first, then in the storage, caching any hit. Contexts
 * created while no storage is set get their own in-memory storage and keep it, so setStorage must
 * come first for contexts to use it. All instance methods synchronize on the manager.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <strong>业务上下文管理器</strong>
 */

public final class BizContextManager {

    /**
     * 实例
     */
    private static volatile BizContextManager instance = null;
    /**
     * 业务存储接口
     */
    private IBizContextStorage mBizContextStorage = null;
    /**
     * 内存中的业务数据
     */
    private final HashMap < String, IBizContext > mDataMap;

    /**
     * 默认构造函数
     */
    private BizContextManager() {
        mDataMap = new HashMap < > ();
    }

    /**
     * 获取实例
     * @return 业务上下文管理实例
     */
    public static BizContextManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (BizContextManager.class) {
                if (instance == null) {
                    instance = new BizContextManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清空缓存中的业务数据（不包括存储中），并关闭存储
     */
    public synchronized void clear() {
        Iterator < String > iterator = mDataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each cached context is cleared before the map is emptied. The storage is then closed
            // and dropped, so contexts created afterwards use in-memory storage until setStorage
            // is called again.
            mDataMap.get(key).clear();
        }
        mDataMap.clear();
        if (mBizContextStorage != null) {
            mBizContextStorage.close();
            mBizContextStorage = null;
        }
    }

    @NonNull
    public synchronized IBizContext createBizContext() {
        // The current storage may be null, in which case the context falls back to its own
        // in-memory storage.
        IBizContext bizContext = new BizContext(mBizContextStorage);
        mDataMap.put(bizContext.getId(), bizContext);
        return bizContext;
    }

    /**
     * 判断业务上下文是否存在（内存或存储中）
     * @param bizKey 业务上下文Key
     * @return true： 存在， false ：不存在
     */
    public synchronized boolean existBizContext(@NonNull String bizKey) {
        if (TextUtils.isEmpty(bizKey)) {
            return false;
        }
        if (!mDataMap.containsKey(bizKey)) {
            // getBizContext also caches what it finds in the storage, so a positive check loads
            // that context into memory.
            return getBizContext(bizKey) != null;
        } else {
            return true;
        }
    }

    /**
     * 获取业务上下文内容
     * @param bizKey 业务上下文ID
     * @return 业务上下文内容
     */
    @Nullable
    public synchronized IBizContext getBizContext(@NonNull String bizKey) {
        if (TextUtils.isEmpty(bizKey)) {
            return null;
        }
        if (mDataMap.containsKey(bizKey)) {
            return mDataMap.get(bizKey);
        } else {
            // Without a storage, only contexts already cached can be found.
            if (mBizContextStorage != null) {
                IBizContext storageContext = mBizContextStorage.getBizContext(bizKey);
                if (storageContext != null) {
                    mDataMap.put(bizKey, storageContext);
                }
                return storageContext;
            }
            return null;
        }
    }

    public synchronized boolean setStorage(@NonNull IBizContextStorage storage) {
        if (storage == null) {
            return false;
        }
        // The previous storage is replaced without being closed, and contexts already cached keep
        // the storage they were created with.
        mBizContextStorage = storage;
        return true;
    }

}
