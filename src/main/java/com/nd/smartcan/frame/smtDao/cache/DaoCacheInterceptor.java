/*
 * After the rest of the chain runs, stores a successful GET made in list or detail cache mode into
 * BusinessCache. Storing runs on the call's own executor when the call asks for async saving and
 * has one, and otherwise runs inline before returning. The response is returned unchanged either
 * way, and a failed save is only logged.
 */
package com.nd.smartcan.frame.smtDao.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.ICall;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.DaoPreProcessInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 写缓存：GET 请求从服务端成功取回数据后，按列表或详情方式存进业务缓存（可在缓存线程池里异步存）
 */
public class DaoCacheInterceptor implements IDaoInterceptor {
    private static final String TAG = "DaoCacheInterceptor";

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        final DaoRequest request = chain.request();
        // Passes the request on first; caching only looks at the response that comes back.
        final DaoResponse response = chain.process(request);
        final String mode = request.cacheMode();
        // Failed responses, non-GET methods and any other cache mode skip caching.
        if (!response.isSuccess() || !"GET".equalsIgnoreCase(request.method())
                || !(QueryCacheInterceptor.LIST_MODE.equals(mode) || QueryCacheInterceptor.DETAIL_MODE.equals(mode))) {
            return response;
        }
        Runnable save = new Runnable() {
            @Override
            public void run() {
                save(request, response, mode);
            }
        };
        ICall call = chain.call();
        // With no call or no executor, the save runs inline on this thread.
        Executor executor = call == null ? null : call.getSelfExecutor();
        if (call != null && call.isAsyncSaveCache() && executor != null) {
            executor.execute(save);
        } else {
            save.run();
        }
        return response;
    }

    /**
     * Gathers list data under the list key named in extendInfo, global fields, a metadata map and
     * the encrypted field map, then saves them into the table named in extendInfo.
     */
    private void save(DaoRequest request, DaoResponse response, String mode) {
        try {
            DaoHeader ext = request.extendInfo();
            List<Map<String, Object>> data = response.getListResult(true, DaoUtils.getListKeyFromExtendInfo(ext));
            if (data == null) {
                data = new ArrayList<Map<String, Object>>();
            }
            Map<String, Object> global = response.getGlobal(true);
            if (global == null) {
                global = new HashMap<String, Object>();
            }
            Map<String, Object> info = new HashMap<String, Object>();
            // All extendInfo entries are copied first, so the typed values set below override
            // their string forms; e.g. "true" under incrementMode becomes Boolean true, and a
            // missing one becomes false.
            for (String name : ext.names()) {
                info.put(name, ext.get(name));
            }
            info.put("incrementMode", Boolean.parseBoolean(ext.get("incrementMode")));
            info.put("request", ext.get(DaoPreProcessInterceptor.KEY_REQUEST));
            // A missing member_id is stored as an empty string rather than null.
            info.put("member_id", ext.get("member_id") == null ? "" : ext.get("member_id"));
            info.put("entity_id", 0);
            info.put("tick", response.getResponseTick());
            info.put("expire", request.expireSecond());
            info.put("ns", request.ns());
            info.put("name", request.name());
            info.put("cache_mode", mode);
            info.put("want_delete_keys", response.getWantDeletes());
            Map<String, String> encrypt = new HashMap<String, String>();
            DaoHeader encryptHeader = request.encrypt();
            if (encryptHeader != null) {
                for (String name : encryptHeader.names()) {
                    encrypt.put(name, encryptHeader.get(name));
                }
            }
            new BusinessCache(request.context(), ext.get("dbName")).saveDataToCache(
                    ext.get(DaoPreProcessInterceptor.KEY_TABLE_NAME), data, global, info, encrypt);
        } catch (Exception e) {
            // Any failure, including a null extendInfo, ends here as a warning, so the response is
            // still returned.
            Logger.w(TAG, "save cache failed: " + e.getMessage());
        }
    }
}
