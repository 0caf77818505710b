/*
 * Processing steps for one task; processData does the transfer, using the adapter for progress and
 * cancel checks, and may throw before any post-processing.
 */
package com.nd.smartcan.datatransfer.process;

import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.util.Map;

/**
 * 任务的处理过程：onPreExecute 的结果交给 processData，processData 的结果交给 onPostExecute
 */
public interface IDataProcessor {
    Object onPreExecute();

    Object processData(String remote, String local, IDataProcessListenerForAdapter adapter, Object extra,
                       Map<String, Object> requestProperty, Object preData) throws Exception;

    Object onPostExecute(Object result);
}
