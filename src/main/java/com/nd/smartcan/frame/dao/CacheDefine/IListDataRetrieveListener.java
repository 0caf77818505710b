/*
 * List counterpart of IDataRetrieveListener: each delivery carries the items plus a map of
 * list-wide global fields, and errors and completion are reported separately.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * 列表数据回调：列表与其全局字段
 */
public interface IListDataRetrieveListener<T> {
    void onCacheDataRetrieve(List<T> data, Map<String, Object> global, boolean isSynching);

    void onServerDataRetrieve(List<T> data, Map<String, Object> global);

    void onException(Exception exception);

    void done();

    Handler getCallBackLooperHandler();
}
