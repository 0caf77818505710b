/*
 * Wraps an LruCacheWrapper of Long-keyed entities and adds debug logging around single and batch
 * reads and writes. A single lookup casts the hit to the caller's chosen type, and a batch lookup
 * returns the ids that hit and pass the type filter, never null. Updates drop null or empty input
 * before it reaches the wrapper, which in turn skips entities that do not need caching.
 */
package com.nd.uc.account.internal.cache;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.util.Logger;

import java.util.List;

/**
 * 实体缓存
 */
public class MemoryCache {
    private static final String TAG = "MemoryCache";

    private LruCacheWrapper<Long, Entity<Long>> mCache;

    public MemoryCache() {
        mCache = new LruCacheWrapper<>();
    }

    /**
     * 根据主键 ID 查询缓存
     *
     * @param id        主键
     * @param cacheType 缓存类型
     * @return 缓存数据
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity<Long>> T getCache(long id, CacheType cacheType) {
        Logger.d(TAG, "start    内存缓存，查询单条缓存");
        Logger.d(TAG, "要查询的id：" + id);
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result, not here.
        T entity = (T) mCache.get(id, cacheType);
        if (entity == null) {
            Logger.d(TAG, "end    查询结果为空");
            return null;
        } else {
            Logger.d(TAG, "entity：" + entity.toString());
            Logger.d(TAG, "end    查询成功");
            return entity;
        }
    }

    /**
     * 根据类型和主键 ID List 批量查询
     *
     * @param idList    主键
     * @param cacheType 缓存类型
     * @return 缓存数据
     */
    @NonNull
    public List<Entity<Long>> getCacheList(List<Long> idList, CacheType cacheType) {
        Logger.d(TAG, "start    内存缓存，查询多条缓存");
        // getList never returns null, so isEmpty is safe; entries that miss or fail the type
        // filter are silently left out.
        List<Entity<Long>> entityList = mCache.getList(idList, cacheType);
        if (entityList.isEmpty()) {
            Logger.d(TAG, "查询结果为空");
        } else {
            Logger.d(TAG, "查询成功");
            Logger.d(TAG, "entity数量：" + entityList.size());
        }
        Logger.d(TAG, "end    查询结束");
        return entityList;
    }

    public <T extends Entity<Long>> void updateCache(T entity) {
        Logger.d(TAG, "start    内存缓存，更新单条缓存");
        if (entity == null) {
            Logger.d(TAG, "end    entity为空！");
            return;
        }
        Logger.d(TAG, "entity：" + entity.toString());
        // The success log below is also written when the wrapper skips the entity because
        // needCache() is false.
        mCache.update(entity);
        Logger.d(TAG, "end    更新成功");
    }

    public void updateCacheList(List<Entity<Long>> entityList) {
        Logger.d(TAG, "start    内存缓存，更新多条缓存");
        // A null list returns here, which matters because updateList calls size() on its argument
        // without a null check.
        if (CollectionUtils.isEmpty(entityList)) {
            Logger.d(TAG, "end    entityLis");
            return;
        }
        Logger.d(TAG, "要更新的缓存数量：" + entityList.size());
        mCache.updateList(entityList);
        Logger.d(TAG, "end    更新成功");
    }
}
