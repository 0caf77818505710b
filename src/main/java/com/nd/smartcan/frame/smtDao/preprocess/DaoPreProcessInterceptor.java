/*
 * Computes the cache key and cache table name for a request and passes a copy carrying both in
 * extendInfo down the chain. QueryCacheInterceptor reads them back under KEY_REQUEST and
 * KEY_TABLE_NAME.
 */
package com.nd.smartcan.frame.smtDao.preprocess;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

/**
 * 请求预处理：算出请求的缓存键（request）和缓存表名（tableName），放进扩展信息，供缓存拦截器使用
 */
public class DaoPreProcessInterceptor implements IDaoInterceptor {
    public static final String KEY_REQUEST = "request";
    public static final String KEY_TABLE_NAME = "tableName";

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        DaoRequest request = chain.request();
        // The key depends on the request and on DaoUtils' bind map.
        String key = DaoUtils.generateUniqueKey(request, DaoUtils.getBindMap());
        String tableName = DaoUtils.getTableName(request.ns(), request.name(), request.languageSensitive());
        // A new request is built, and that copy is what goes down the chain.
        DaoRequest newRequest = request.newBuilder()
                .extendInfo(KEY_REQUEST, key)
                .extendInfo(KEY_TABLE_NAME, tableName)
                .build();
        return chain.process(newRequest);
    }
}
