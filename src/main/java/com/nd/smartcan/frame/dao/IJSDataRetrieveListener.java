/*
 * Callbacks for the JS layer: data and extra arrive as text, with separate error and completion
 * calls.
 */
package com.nd.smartcan.frame.dao;

/**
 * 给 JS 的数据回调，数据都是 JSON 字符串
 */
public interface IJSDataRetrieveListener {
    void onCacheDataRetrieve(String data, String extra, boolean isSynching);

    void onServerDataRetrieve(String data, String extra);

    void onException(Exception exception);

    void done();
}
