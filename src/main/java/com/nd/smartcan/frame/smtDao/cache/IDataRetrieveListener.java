/*
 * Callbacks for one detail lookup: a cached item with its expiry flag, a server item, an error,
 * and completion.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.os.Handler;

/**
 * SMTCacheDao 详情回调；handler 非空时回调在其线程上执行
 */
public interface IDataRetrieveListener<T> {
    void onCacheDataRetrieve(T data, boolean isExpire);

    void onServerDataRetrieve(T data);

    void onException(Exception exception);

    void done();

    Handler getCallBackLooperHandler();
}
