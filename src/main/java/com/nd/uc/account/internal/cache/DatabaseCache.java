/*
 * Puts a cache API in front of a database handler. Each call packs its arguments into a DbPayload
 * named after the method, posts it as a Message whose what is an R.id value, and reads lookups
 * back from the payload after DbPayload.await. getCache and getCacheList always wait, while
 * updates wait only when pending is true. If mHandler is null, every public method logs and
 * returns null, an empty list or nothing.
 */
package com.nd.uc.account.internal.cache;

import android.os.Message;

import androidx.annotation.NonNull;

import com.nd.uc.account.internal.R;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.database.handler.DataCacheHandler;
import com.nd.uc.account.internal.database.handler.DbHandlerFactory;
import com.nd.uc.account.internal.database.handler.DbPayload;
import com.nd.uc.account.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DatabaseCache {

    private static final String TAG = "DatabaseCache";

    /**
     * Handler for UcCache.db from DbHandlerFactory; checked for null before each use.
     */
    private DataCacheHandler mHandler;

    public DatabaseCache() {
        mHandler = DbHandlerFactory.createDbHandler("UcCache.db");
    }

    private void sendMsg(int msgFlag, DbPayload payload) {
        Message msg = mHandler.obtainMessage(msgFlag);
        msg.obj = payload;
        mHandler.sendMessage(msg);
    }

    private void update(String methodName, Object cache, int msgFlag, boolean pending) {
        if (null == mHandler) {
            Logger.w(TAG, "DbHandler is null!!!");
            return;
        }
        // The payload carries the entity or list under the key cache, and the message id tells the
        // handler which update to run.
        DbPayload payload = DbPayload.createPayload(methodName);
        payload.put("cache", cache);
        sendMsg(msgFlag, payload);
        if (pending) {
            DbPayload.await(payload);
        }
    }

    public void clearInvalidCache() {
        if (null == mHandler) {
            Logger.w(TAG, "DbHandler is null!!!");
            return;
        }
        DbPayload payload = DbPayload.createPayload("clearInvalidCache");
        // Posted without waiting, so the clear may still be running when this returns.
        sendMsg(R.id.db_cache_clear_invalid_cache, payload);
    }

    public <T extends Entity<Long>> T getCache(long id, CacheType cacheType) {
        if (null == mHandler) {
            Logger.w(TAG, "DbHandler is null!!!");
            return null;
        }
        DbPayload payload = DbPayload.createPayload("getCache");
        payload.put("id", id);
        payload.put("cache_type", cacheType);
        sendMsg(R.id.db_cache_get_cache, payload);
        DbPayload.await(payload);
        // A failure recorded on the payload becomes a cache miss, which
        // CacheRequester.getFromDbOrNet answers by going to the network.
        if (payload.getException() != null) {
            return null;
        }
        return (T) payload.getResult();
    }

    @NonNull
    public List<Entity<Long>> getCacheList(List<Long> idList, CacheType cacheType) {
        if (null == mHandler) {
            Logger.w(TAG, "DbHandler is null!!!");
            return new ArrayList<>();
        }
        DbPayload payload = DbPayload.createPayload("getCacheList");
        payload.put("id_list", idList);
        payload.put("cache_type", cacheType);
        sendMsg(R.id.db_cache_get_cache_list, payload);
        DbPayload.await(payload);
        // A failure or a null result both give a new empty list, so callers can compare its size
        // with the number of ids requested.
        if (payload.getException() != null) {
            return new ArrayList<>();
        } else if (payload.getResult() == null) {
            return new ArrayList<>();
        }
        return (List<Entity<Long>>) payload.getResult();
    }

    public void updateCache(Entity<Long> info, boolean pending) {
        update("updateCache", info, R.id.db_cache_update_cache, pending);
    }

    public void updateCacheList(List<Entity<Long>> infoList, boolean pending) {
        update("updateCacheList", infoList, R.id.db_cache_update_cache_list, pending);
    }
}
