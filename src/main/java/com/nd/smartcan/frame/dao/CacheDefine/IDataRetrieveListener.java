/*
 * Callbacks for a single record, together with the error and completion signals and the handler
 * they are delivered on.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

/**
 * 详情数据回调：先缓存数据，再服务端数据；handler 非空时回调在其线程上执行
 */
public interface IDataRetrieveListener<T> {
    void onCacheDataRetrieve(T data, boolean isSynching);

    void onServerDataRetrieve(T data);

    void onException(Exception exception);

    void done();

    Handler getCallBackLooperHandler();
}
