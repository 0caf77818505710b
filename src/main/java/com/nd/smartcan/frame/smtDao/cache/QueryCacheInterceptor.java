/*
 * Serves cached GET responses inside an interceptor chain. It reads the cache key and table name
 * from extendInfo under the keys that DaoPreProcessInterceptor writes, so that interceptor must
 * run earlier in the chain. Each call opens a BusinessCache on the dbName given in extendInfo.
 * List mode checks the page's request record, then gathers rows, global fields and expiry. Detail
 * mode does the same for a single record. When nothing is found, the request passes on unchanged
 * via chain.process.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.DaoPreProcessInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 读缓存：GET 请求不强制走网络且缓存里有这次请求的数据时，直接返回缓存（带是否过期）；否则继续请求服务端
 */
public class QueryCacheInterceptor implements IDaoInterceptor {
    /**
     * Compared with request.cacheMode(); any other value, null included, skips the cache.
     */
    static final String LIST_MODE = "list_mode";
    static final String DETAIL_MODE = "detail_mode";

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        DaoRequest request = chain.request();
        String mode = request.cacheMode();
        // Forced-network calls and non-GET methods always go to the server, whatever the mode.
        if (request.network() || !"GET".equalsIgnoreCase(request.method())
                || !(LIST_MODE.equals(mode) || DETAIL_MODE.equals(mode))) {
            return chain.process(request);
        }
        DaoHeader info = request.extendInfo();
        String key = info.get(DaoPreProcessInterceptor.KEY_REQUEST);
        String memberId = info.get("member_id");
        BusinessCache cache = new BusinessCache(request.context(), info.get("dbName"));
        String ns = request.ns();
        String name = request.name();
        if (LIST_MODE.equals(mode)) {
            // Fallbacks of 0 and 100 are passed for a missing or unparsable page and pageSize.
            int page = StringUtils.parseStringToInt(info.get("page"), 0);
            int pageSize = StringUtils.parseStringToInt(info.get("pageSize"), 100);
            String lastSeq = info.get("lastSeq") == null ? "" : info.get("lastSeq");
            // In increment mode the first page is always used, e.g. incrementMode "true" with page
            // 3 and lastSeq "9" looks up page 0 with lastSeq "".
            if (Boolean.parseBoolean(info.get("incrementMode"))) {
                page = 0;
                lastSeq = "";
            }
            if (cache.existListRequest(key, lastSeq, page, memberId, name, ns)) {
                List<Map<String, Object>> list = cache.getCacheListResult(info.get(DaoPreProcessInterceptor.KEY_TABLE_NAME),
                        key, lastSeq, page, memberId, pageSize, name, ns);
                Map<String, Object> global = cache.getCacheGlobal(key, lastSeq, page, memberId, name, ns);
                boolean expired = cache.listRequestExpired(key, lastSeq, page, memberId, name, ns);
                // A null row list becomes an empty list, so callers of a cache hit always get a
                // non-null list.
                return new DaoResponse.Builder().code(200).isSuccess(true).isCacheExpire(expired)
                        .cacheListData(list == null ? new ArrayList<Map<String, Object>>() : list)
                        .cacheGlobalData(global).build();
            }
        } else if (cache.existDetailRequest(key, ns, name, memberId)) {
            Map<String, Object> detail = cache.getCacheDetailResult(key, ns, name, null, memberId);
            // A recorded request whose detail row is gone falls through to the server.
            if (detail != null) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                list.add(detail);
                boolean expired = cache.detailRequestExpired(key, ns, name, null, memberId);
                return new DaoResponse.Builder().code(200).isSuccess(true).isCacheExpire(expired)
                        .cacheListData(list).build();
            }
        }
        // Reached on any cache miss, in either mode.
        return chain.process(request);
    }

    /**
     * True for null or a zero-length string.
     */
    static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
