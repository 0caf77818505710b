/*
 * Keeps entities in an Android LruCache keyed by each entity's own id, capped at 2019 entries,
 * with reads that can be filtered by cache type. Reads go through get, which getList repeats per
 * id while dropping misses; writes go through update, which ignores null entities and those whose
 * needCache() is false, and updateList feeds each entry to update.
 */
package com.nd.uc.account.internal.cache;

import android.util.LruCache;

import androidx.annotation.NonNull;

import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于 Android 系统提供的 {@link LruCache} 封装提供更友好的操作方法, 无并发控制
 *
 * @param <K> key
 * @param <V> value
 */
public class LruCacheWrapper<K, V extends Entity<K>> {
    private static final String TAG = "LruCacheWrapper";

    /**
     * LruCache's default sizeOf counts every entry as 1, so this caps the number of entries, not
     * bytes.
     */
    private static final int MAX_SIZE = 2019;
    private LruCache<K, V> mCache;

    public LruCacheWrapper() {
        mCache = new LruCache<>(MAX_SIZE);
    }

    public void clear() {
        mCache.evictAll();
    }

    V get(K key, CacheType cacheType) {
        V entity = mCache.get(key);
        // A stored entity is returned when the requested type is UNSPECIAL or equals the entity's
        // own type; a type mismatch reads as a miss, but the entry stays cached and the lookup
        // still marks it recently used.
        if ((entity == null)
                || (cacheType == CacheType.UNSPECIAL)
                || entity.getCacheType() == cacheType) {
            return entity;
        } else {
            return null;
        }
    }

    @NonNull
    List<V> getList(List<K> entityId, CacheType cacheType) {
        List<V> entities = new ArrayList<>();
        if (CollectionsUtil.isEmpty(entityId)) {
            return entities;
        }
        // Results follow the order of the id list, and misses are dropped, so the result can be
        // shorter than the input.
        for (K entryId : entityId) {
            V value = get(entryId, cacheType);
            if (value != null) {
                entities.add(value);
            }
        }
        return entities;
    }

    void remove(K key) {
        mCache.remove(key);
    }

    void remove(List<K> keyList) {
        if (CollectionsUtil.isEmpty(keyList)) {
            return;
        }

        for (K key : keyList) {
            remove(key);
        }
    }

    void update(V entity) {
        if (null == entity) {
            return;
        }

        if (!entity.needCache()) {
            Logger.d(TAG, "     该entity不需要缓存");
            return;
        }

        mCache.put(entity.getId(), entity);
    }

    void updateList(@NonNull List<V> entityList) {
        Logger.d(TAG, "更新前缓存数量：" + mCache.size());
        int listSize = entityList.size();
        // Only the last MAX_SIZE entries are kept, since earlier puts would be evicted by the
        // later ones anyway; for example, 2100 entries become subList(81, 2100). Only the local
        // reference is replaced, so the caller's list is unchanged.
        if (listSize > MAX_SIZE) {
            Logger.d(TAG, "更新数量超过最大数量，截取列表最后" + MAX_SIZE + "数据");
            entityList = entityList.subList(listSize - MAX_SIZE, listSize);
        }
        for (V entity : entityList) {
            if (entity == null) {
                continue;
            }
            update(entity);
        }
        Logger.d(TAG, "更新后缓存数量：" + mCache.size());
    }
}
