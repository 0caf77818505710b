/*
 * Callbacks for a list lookup: cached rows with their global map and expiry flag, server rows, an
 * error, and completion.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * SMTCacheDao 列表回调：列表与全局字段
 */
public interface IListDataRetrieveListener<T> {
    void onCacheDataRetrieve(List<T> data, Map<String, Object> global, boolean isExpire);

    void onServerDataRetrieve(List<T> data, Map<String, Object> global);

    void onException(Exception exception);

    void done();

    Handler getCallBackLooperHandler();
}
