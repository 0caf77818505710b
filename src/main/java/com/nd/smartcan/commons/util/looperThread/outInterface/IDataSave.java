/*
 * Persists a filled IBuffer in one save call, reports its own name, and takes the file count, file
 * size, path and name to store under.
 */
package com.nd.smartcan.commons.util.looperThread.outInterface;

import android.content.Context;

import java.util.Map;

/**
 * 异步循环线程的数据存储接口
 */
public interface IDataSave<T> {

    boolean saveLog(IBuffer<T> buffer);

    String getName();

    void setConfigParam(Context context, int singleStorageNumber, int singleStorageSize, String storagePath,
                        String storageName, Map extend);
}
