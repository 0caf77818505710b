/*
 * Runs institution cache reads, writes and pruning on the looper thread it is built with, one
 * message at a time. A caller packs arguments into a DbPayload's parameter map and sends it as
 * msg.obj with one of five what codes. handleMessage routes each code to a method that runs its
 * work through payload.execute, which stores the result or exception and releases anyone waiting
 * on the payload. Single reads flag entities older than three days as expired, list reads leave
 * such rows out, and writes stamp rows with the current time.
 */
package com.nd.uc.account.internal.database.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.uc.account.internal.R;
import com.nd.uc.account.internal.bean.db.InstitutionDataCache;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.database.Database;
import com.nd.uc.account.internal.database.config.DataCacheConfig;
import com.nd.uc.account.internal.database.dao.InstitutionDataCacheDao;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DataCacheHandler extends Handler {
    private static final String TAG = DataCacheHandler.class.getSimpleName();
    /**
     * Set once in the constructor; every method that uses it is reached from handleMessage.
     */
    private InstitutionDataCacheDao mDao;

    /**
     * Package-private: DbHandlerFactory builds it on a background looper. Opening the database can
     * throw SQLException here, which the factory answers by deleting the file and retrying.
     */
    DataCacheHandler(Looper looper) throws SQLException {
        super(looper);
        Database dataBase = new Database();
        dataBase.connect(NdUcDagger.instance.getCommonCmp().getContext(), new DataCacheConfig());
        mDao = new InstitutionDataCacheDao(dataBase.createDao(InstitutionDataCache.class));
    }

    /**
     * 清除过期缓存
     */
    private void clearInvalidCache(Message msg) {
        Logger.d(TAG, "start    数据库缓存，清除过期缓存");
        // msg.obj must be a DbPayload; any other object fails with ClassCastException on this
        // thread before execute can release a waiting caller.
        final DbPayload payload = (DbPayload) msg.obj;
        payload.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Deletes rows at or past the 30-day cutoff; the callable's result is always null.
                mDao.clearInvalidCache();
                Logger.d(TAG, "end    清除成功！");
                return null;
            }
        });
    }

    /**
     * 从数据库缓存中获取单条数据
     */
    private void getCache(Message msg) {
        Logger.d(TAG, "start    数据库缓存，查询单条缓存数据");
        final DbPayload payload = (DbPayload) msg.obj;
        payload.execute(new Callable<Entity<Long>>() {
            @Override
            public Entity<Long> call() throws Exception {
                // Expects a CacheType under cache_type and a Long under id; a missing id unboxes
                // null into queryCache's long parameter, and the NullPointerException becomes the
                // payload's exception.
                CacheType type = (CacheType) payload.mParam.get("cache_type");
                InstitutionDataCache cache =
                        mDao.queryCache((Long) payload.mParam.get("id"), type);
                Logger.d(TAG, "查询成功");
                // No row and a row with no stored entity both yield null, so a caller cannot tell
                // them apart from the result.
                if (cache != null) {
                    Entity<Long> entity = cache.getCache();
                    if (entity == null) {
                        Logger.d(TAG, "结果为空");
                        return null;
                    }
                    // Unlike the list query, an old row is still returned, only marked: a row
                    // created 5 days ago is 432,000,000 ms old, which exceeds 259,200,000 ms, so
                    // isExpire is true.
                    boolean isExpire = isExpire(cache.getCreateTime());
                    if (isExpire) {
                        Logger.d(TAG, "数据已过期");
                    }
                    entity.setIsExpire(isExpire);
                    Logger.d(TAG, "end  " + "结果：" + entity.toString());
                    return entity;
                } else {
                    Logger.d(TAG, "end  " + "结果：" + null);
                }
                return null;
            }
        });
    }

    /**
     * 从数据库缓存中获取多条数据
     */
    private void getCacheList(Message msg) {
        Logger.d(TAG, "start    数据库缓存，查询多条缓存数据");
        final DbPayload payload = (DbPayload) msg.obj;
        payload.execute(new Callable<List<Entity<Long>>>() {
            @Override
            public List<Entity<Long>> call() throws Exception {
                List<Long> idList = (List<Long>) payload.mParam.get("id_list");
                CacheType type = (CacheType) payload.mParam.get("cache_type");
                // An empty id list returns an empty list without touching the database; every path
                // here returns a list, never null.
                if (CollectionUtils.isEmpty(idList)) {
                    Logger.d(TAG, "end    要查询的idList为空！");
                    return new ArrayList<Entity<Long>>();
                }
                Logger.d(TAG, "idList: " + idList.toString());
                long start = System.currentTimeMillis();
                // The query itself drops rows older than three days, so isExpire is not consulted
                // on this path.
                List<InstitutionDataCache> cacheList = mDao.queryValidCacheList(idList, type);
                long queryCostTime = System.currentTimeMillis() - start;
                Logger.d(TAG, "查询成功，耗时：" + queryCostTime);

                if (CollectionUtils.isEmpty(cacheList)) {
                    Logger.d(TAG, "end  " + "结果：" + null);
                    return new ArrayList<Entity<Long>>();
                }
                List<Entity<Long>> result = new ArrayList<>();
                // Rows with no stored entity are skipped, so the result can be shorter than the id
                // list; no order is set by the query, so it need not follow the id list.
                for (InstitutionDataCache cache : cacheList) {
                    Entity<Long> entity = cache.getCache();
                    if (entity != null) {
                        result.add(entity);
                    } else {
                        Logger.d(TAG, "结果为空");
                    }
                }
                long totalTime = System.currentTimeMillis() - start;
                Logger.d(TAG, "end  " + "结果数量：" + result.size() + "总耗时：" + totalTime);
                return result;
            }
        });
    }

    /**
     * Current wall-clock time in milliseconds, used as the timestamp of each row written below.
     */
    private long getUpdateTime() {
        return System.currentTimeMillis();
    }

    /**
     * 如果缓存时间超过最大时间，则返回true
     * @param createTime 创建时间
     * @return 是否过期
     */
    private boolean isExpire(long createTime) {
        // 过期时间为3天
        long expireDuration = 3 * 24 * 60 * 60 * 1000;
        // Strictly greater: a row exactly 259,200,000 ms (three days) old is not yet expired.
        return System.currentTimeMillis() - createTime > expireDuration;
    }

    /**
     * 更新单条数据
     */
    private void updateCache(Message msg) {
        Logger.d(TAG, "start    数据库缓存，更新单条缓存");
        final DbPayload payload = (DbPayload) msg.obj;
        payload.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The cache key must hold an Entity whose id is a Long; another id type fails the
                // cast with ClassCastException, which is recorded as the payload's exception.
                Entity entity = (Entity) payload.mParam.get("cache");
                if (entity == null) {
                    Logger.d(TAG, "end  entity为空");
                    return null;
                }
                // An entity whose needCache() is false is ignored, and the call still ends without
                // an exception.
                if(!entity.needCache()){
                    Logger.d(TAG, "     该entity不需要缓存");
                    return null;
                }
                Logger.d(TAG, "entity：" + entity.toString());
                InstitutionDataCache cache = new InstitutionDataCache((Long) entity.getId(),
                        entity.getCacheType().getValue(), getUpdateTime(), entity);
                mDao.createOrUpdate(cache);
                Logger.d(TAG, "end    更新成功");
                return null;
            }
        });
    }

    /**
     * 更新多条数据
     */
    private void updateCacheList(Message msg) {
        Logger.d(TAG, "start    数据库缓存，更新多条缓存");
        final DbPayload payload = (DbPayload) msg.obj;
        payload.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<Entity> entityList = (List<Entity>) payload.mParam.get("cache");
                if (CollectionUtils.isEmpty(entityList)) {
                    Logger.d(TAG, "end    entityList为空");
                    return null;
                }
                Logger.d(TAG, "插入的数据数量：" + entityList.size());
                long start = System.currentTimeMillis();
                List<InstitutionDataCache> cacheList = new ArrayList<>();
                // Taken once, so every row in this batch gets the same timestamp.
                long updateTime = getUpdateTime();
                for (Entity entity : entityList) {
                    // Skipped entities only shrink the batch; if all are skipped the list is empty
                    // and BaseDao.createOrUpdate returns without writing.
                    if(!entity.needCache()){
                        Logger.d(TAG, "     该entity不需要缓存");
                        continue;
                    }
                    InstitutionDataCache cache = new InstitutionDataCache((Long) entity.getId(),
                            entity.getCacheType().getValue(), updateTime, entity);
                    cacheList.add(cache);
                }
                Logger.d(TAG, "开始插入数据列表");
                long insertStart = System.currentTimeMillis();
                // BaseDao writes the batch under one savepoint: a failing row rolls back the whole
                // batch and the exception reaches the payload.
                mDao.createOrUpdate(cacheList);
                Logger.d(TAG, "插入耗时：" + (System.currentTimeMillis() - insertStart));
                Logger.d(TAG, "end    更新成功，总耗时：" + (System.currentTimeMillis() - start));
                return null;
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what == R.id.db_cache_update_cache) {
            updateCache(msg);
        } else if (what == R.id.db_cache_update_cache_list) {
            updateCacheList(msg);
        } else if (what == R.id.db_cache_get_cache) {
            getCache(msg);
        } else if (what == R.id.db_cache_get_cache_list) {
            getCacheList(msg);
        } else if (what == R.id.db_cache_clear_invalid_cache) {
            clearInvalidCache(msg);
        } else {
            // An unknown code is only logged; its payload is never counted down, so a caller
            // waiting on it returns only when DbPayload's 60 s wait runs out.
            Logger.w(TAG, "msg.what 错误，无法正确匹配！");
        }
    }
}
