/*
 * Serves Entity<Long> lookups by id through memory cache, database cache and a caller-supplied
 * network callback, and writes network results back into the caches. request falls back to
 * getFromDbOrNet and then requestFromNet; requestList asks each layer only for the ids the
 * previous layer missed. Concurrent network requests for one id are merged: the first caller
 * registers a LockObject in mLockMap and fetches, while later callers wait on it and read the
 * outcome from its flag. Network failures are kept per id in mExceptionMap.
 */
package com.nd.uc.account.internal.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheRequester {

    private static final String TAG = "CacheRequester";

    /**
     * Rendezvous for callers waiting on one id's network request. flag holds the outcome and is
     * compared by equality, so the values 1, 2, 3 and 4 must stay distinct.
     */
    private static class LockObject {
        static final int FLAG_WAITING = 1;
        static final int FLAG_CACHE = 1 << 1;
        static final int FLAG_MOCK = 1 << 1 | 1;  // 11
        static final int FLAG_EXCEPTION = 1 << 2;
        int flag;

        LockObject(int flag) {
            this.flag = flag;
        }
    }

    private static final int WAITING_EXPIRE_TIME = 60000;

    private MemoryCache mMemoryCache;
    private DatabaseCache mDatabaseCache;

    public CacheRequester(MemoryCache memoryCache, DatabaseCache databaseCache) {
        mMemoryCache = memoryCache;
        mDatabaseCache = databaseCache;
    }

    /**
     * Ids with a network request in flight; read and changed only while synchronized on this.
     */
    private Map<Long, LockObject> mLockMap = new HashMap<>();

    /**
     * Last network exception per id, written and read without holding the lock on this.
     */
    private Map<Long, NdUcSdkException> mExceptionMap = new ConcurrentHashMap<>();

    /**
     * Rethrows a stored exception only when its code is UC/USER_NOT_FOUND and with_canceled is not
     * true. Any other stored code lets the request go ahead.
     */
    private void check404(long id, Map<String, Object> otherParams) throws NdUcSdkException {
        NdUcSdkException exception = mExceptionMap.get(id);
        if (null == exception) {
            return;
        }
        if (TextUtils.equals(exception.getErrorCode(), "UC/USER_NOT_FOUND")
                && !ParamUtil.getBoolean(otherParams, "with_canceled", false)) {
            throw exception;
        }
    }

    public <T extends Entity<Long>> T request(long id, CacheType cacheType, Map<String, Object> otherParams,
                             OnRequestFromNet<T> onRequestFromNet) throws NdUcSdkException {
        boolean backgroundRequest = false;

        // 404
        check404(id, otherParams);

        // 强制重新请求
        if (ParamUtil.getBoolean(otherParams, "force_net", false)) {
            // force_net skips both caches. degrade true lets requestFromNet fall back to cached
            // data when the network returns mock data.
            return requestFromNetCatchException(id, cacheType, otherParams, onRequestFromNet, true);
        }

        boolean fromCacheOnly = ParamUtil.getBoolean(otherParams, "from_cache", false);
        T info = mMemoryCache.getCache(id, cacheType);

        // With from_cache the memory result is returned even when null, and only a miss with
        // refresh_cache also starts a background load. Without from_cache, a memory miss goes to
        // getFromDbOrNet synchronously.
        if (fromCacheOnly) {
            if (info == null && ParamUtil.getBoolean(otherParams, "refresh_cache", false)) {
                backgroundRequest = true;
            }
        } else {
            if (info == null) {
                return getFromDbOrNet(id, cacheType, otherParams, onRequestFromNet);
            }
        }

        if (backgroundRequest) {
            // The background load only logs failures, and the caller still gets the null memory
            // result.
            ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        getFromDbOrNet(id, cacheType, otherParams, onRequestFromNet);
                    } catch (NdUcSdkException e) {
                        Logger.w(TAG, "刷新缓存失败！");
                        e.printStackTrace();
                    }
                }
            });
        }
        return info;
    }


    private <T extends Entity<Long>> T getFromDbOrNet(long id, CacheType cacheType, Map<String, Object> otherParams,
                              OnRequestFromNet<T> onRequestFromNet) throws NdUcSdkException {

        // A missing database entry goes to the network. A non-expired hit is copied into memory
        // and returned.
        T info = mDatabaseCache.getCache(id, cacheType);
        if (info == null) {
            return requestFromNetCatchException(id, cacheType, otherParams, onRequestFromNet, false);
        } else if (info.isExpire()) {
            try {
                return requestFromNetCatchException(id, cacheType, otherParams, onRequestFromNet, false);
            } catch (NdUcSdkException e) {
                // 网络异常时，允许使用缓存
                if (TextUtils.equals(e.getErrorCode(), "UC/NETWORK_ERROR")) {
                    return info;
                }
                throw e;
            }
        } else {
            mMemoryCache.updateCache(info);
            return info;
        }
    }

    /********************************************************   request list   ********************************************************/

    public <T extends Entity<Long>> void update(T entity) {
        mMemoryCache.updateCache(entity);
        mDatabaseCache.updateCache(entity, false);
    }

    /**
     * Copies into a list typed as Entity<Long> so the cache update methods accept it. Null or
     * empty input gives a new empty list.
     */
    private List<Entity<Long>> convertList(List<? extends Entity<Long>> entityList) {
        if (CollectionUtils.isEmpty(entityList)) {
            return new ArrayList<>();
        }
        return new ArrayList<Entity<Long>>(entityList);
    }

    /**
     * Returns totalIdList minus the ids found in dataList. List.remove(Object) drops one
     * occurrence per entity; for example, ids 1, 2, 3 with data for 2 give 1, 3.
     */
    private List<Long> getDissatisfyIdList(List<? extends Entity<Long>> dataList, List<Long> totalIdList) {
        List<Long> remainder = new ArrayList<>(totalIdList);
        for (Entity<Long> info : dataList) {
            remainder.remove(info.getId());
        }
        return remainder;
    }

    @NonNull
    public List<? extends Entity<Long>> requestList(List<Long> idList, CacheType cacheType, Map<String, Object> otherParams,
                                OnRequestListFromNet onRequestListFromNet) throws NdUcSdkException {
        // 强制重新请求
        if (ParamUtil.getBoolean(otherParams, "force_net", false)) {
            // Fetches every id from the network and writes a non-empty result to both caches,
            // returning the list as the callback gave it.
            List<? extends Entity<Long>> dataList = onRequestListFromNet.requestList(idList, otherParams);
            if (!CollectionUtils.isEmpty(dataList)) {
                List<Entity<Long>> cacheList = convertList(dataList);
                mMemoryCache.updateCacheList(cacheList);
                mDatabaseCache.updateCacheList(cacheList, false);
            }
            return dataList;
        }

        boolean fromCacheOnly = ParamUtil.getBoolean(otherParams, "from_cache", false);
        List<Entity<Long>> entityList = mMemoryCache.getCacheList(idList, cacheType);
        // Returns only what memory holds, which may be fewer entries than ids, or none.
        if (fromCacheOnly) {
            return entityList;
        } else {
            int memorySize = entityList.size();
            if (memorySize == idList.size()) {
                return entityList;
            }
            // Each layer receives only the ids the previous layer missed. For ids 1, 2, 3 with 1
            // in memory and 2 in the database, the network is asked for 3 alone. The result lists
            // memory, database and network entries in that order, not in idList order.
            List<Long> neededIdList = memorySize == 0 ? new ArrayList<Long>(idList) : getDissatisfyIdList(entityList, idList);
            List<Entity<Long>> databaseList = mDatabaseCache.getCacheList(neededIdList, cacheType);
            int databaseSize = databaseList.size();
            if (databaseSize == neededIdList.size()) {
                mMemoryCache.updateCacheList(databaseList);  // 更新到内存
                entityList.addAll(databaseList);
                return entityList;
            } else {
                neededIdList = databaseSize == 0 ? new ArrayList<Long>(neededIdList) : getDissatisfyIdList(databaseList, neededIdList);
                // Network results are posted to the database without waiting. Database and network
                // entries together are then pushed into memory.
                List<? extends Entity<Long>> netEntityList = onRequestListFromNet.requestList(neededIdList, otherParams);
                List<Entity<Long>> cacheList = convertList(netEntityList);
                mDatabaseCache.updateCacheList(cacheList, false);
                databaseList.addAll(netEntityList);
                cacheList = convertList(databaseList);
                mMemoryCache.updateCacheList(cacheList);
                entityList.addAll(databaseList);
                return entityList;
            }
        }
    }

    /**
     * Stores the failure for the id and wakes waiters with FLAG_EXCEPTION before rethrowing, so
     * they rethrow the same exception instead of waiting out the timeout.
     */
    private <T extends Entity<Long>> T requestFromNetCatchException(long id, CacheType cacheType, Map<String, Object> otherParams,
                                               OnRequestFromNet<T> onRequestFromNet, boolean degrade) throws NdUcSdkException {
        try {
            return requestFromNet(id, cacheType, otherParams, onRequestFromNet, degrade);
        } catch (NdUcSdkException e) {
            mExceptionMap.put(id, e);
            notifyAllAndRemoveLockObject(id, LockObject.FLAG_EXCEPTION);
            throw e;
        }
    }


    private <T extends Entity<Long>> T requestFromNet(long id, CacheType cacheType, Map<String, Object> otherParams,
                                 OnRequestFromNet<T> onRequestFromNet, boolean degrade) throws NdUcSdkException {
        LockObject lockObject;
        // Only the first caller for an id finds no LockObject, registers one and goes on to fetch.
        // Later callers get the existing object.
        synchronized (this) {
            lockObject = mLockMap.get(id);
            if (lockObject == null) {
                // 首个请求者只登记锁对象，不等待
                Logger.d(TAG, "id = " + id + ", 新建锁对象");
                mLockMap.put(id, new LockObject(LockObject.FLAG_WAITING));
            }
        }
        if (lockObject != null) {
            synchronized (lockObject) {
                try {
                    Logger.d(TAG, "id = " + id + ", 开始等待");
                    // Waits only while the flag is still FLAG_WAITING, because a notify sent
                    // earlier would otherwise be missed. The check and the wait share the object's
                    // monitor with notifyAllAndRemoveLockObject, so a flag set there is seen here.
                    if (lockObject.flag == LockObject.FLAG_WAITING) {
                        lockObject.wait(WAITING_EXPIRE_TIME);
                    }
                    Logger.d(TAG, "id = " + id + ", 被唤醒，flag = " + lockObject.flag);
                    // FLAG_CACHE reads what the first caller stored in memory, and FLAG_MOCK
                    // repeats the network call. If the wait timed out with the flag still
                    // FLAG_WAITING, or the stored exception is absent, no branch returns and this
                    // caller fetches from the network too.
                    if (lockObject.flag == LockObject.FLAG_CACHE) {
                        return mMemoryCache.getCache(id, cacheType);
                    } else if (lockObject.flag == LockObject.FLAG_MOCK) {
                        return onRequestFromNet.request(id, otherParams);
                    } else if (lockObject.flag == LockObject.FLAG_EXCEPTION) {
                        NdUcSdkException exception = mExceptionMap.get(id);
                        if (exception != null) {
                            throw exception;
                        } else {
                            Logger.w(TAG, "缓存的异常不能为空！，继续发起请求");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.w(TAG, "wait异常！！，继续发起请求");
                }
            }
        }
        // Each outcome below, together with the exception path in requestFromNetCatchException,
        // ends in notifyAllAndRemoveLockObject so that waiters are released.
        T newInfo = onRequestFromNet.request(id, otherParams);
        if (newInfo != null) {
            // Mock data with degrade set prefers a real copy: memory first, then the database,
            // whose hit is copied into memory. Only with neither is the mock returned, and waiters
            // get FLAG_CACHE or FLAG_MOCK to match.
            if (newInfo.isMockData()) {
                if (degrade) {
                    T info = mMemoryCache.getCache(id, cacheType);
                    if (info == null) {
                        info = mDatabaseCache.getCache(id, cacheType);
                        if (info == null) {
                            Logger.w(TAG, "唤醒所有，降级，返回mock数据");
                            notifyAllAndRemoveLockObject(id, LockObject.FLAG_MOCK);
                            return newInfo;
                        } else {
                            mMemoryCache.updateCache(info);  // 更新到内存
                            Logger.w(TAG, "唤醒所有，降级，数据库缓存不为空，从内存缓存读取");
                            notifyAllAndRemoveLockObject(id, LockObject.FLAG_CACHE);
                            return info;
                        }
                    } else {
                        Logger.w(TAG, "唤醒所有，降级，内存缓存不为空，从内存缓存读取");
                        notifyAllAndRemoveLockObject(id, LockObject.FLAG_CACHE);
                        return info;
                    }
                } else {
                    // Without degrade, the mock data is returned as is and waiters repeat the
                    // network call.
                    Logger.w(TAG, "唤醒所有，降级，返回mock数据");
                    notifyAllAndRemoveLockObject(id, LockObject.FLAG_MOCK);
                }
            } else {
                // Real data is written to both caches before waiters wake, so their FLAG_CACHE
                // read from memory finds it.
                mMemoryCache.updateCache(newInfo);
                mDatabaseCache.updateCache(newInfo, false);
                notifyAllAndRemoveLockObject(id, LockObject.FLAG_CACHE);
                Logger.w(TAG, "唤醒所有，不降级，从内存缓存读取");
            }
        } else {
            // A null result wakes waiters with FLAG_MOCK, so each of them calls the network again.
            notifyAllAndRemoveLockObject(id, LockObject.FLAG_MOCK);
        }
        return newInfo;
    }

    /**
     * Removes the id's LockObject under the lock on this, then sets the flag and wakes all waiters
     * under the object's own monitor. Does nothing if no object is registered.
     */
    private void notifyAllAndRemoveLockObject(long id, int flag) {
        LockObject lockObject;
        synchronized (this) {
            lockObject = mLockMap.remove(id);
        }
        if (lockObject == null) {
            return;
        }
        synchronized (lockObject) {
            lockObject.flag = flag;
            lockObject.notifyAll();
        }
    }


    /********************************************************   interface   ********************************************************/


    public interface OnRequestFromNet<T extends Entity<Long>> {
        /**
         * Fetches one entity by id. The result may be null or mock data marked by isMockData, and
         * requestFromNet handles both.
         */
        T request(long id, Map<String, Object> otherParams) throws NdUcSdkException;
    }

    public interface OnRequestListFromNet {
        @NonNull
        List<? extends Entity<Long>> requestList(List<Long> idList, Map<String, Object> otherParams) throws NdUcSdkException;
    }

}
