/*
 * Callbacks for a transfer's start, result, failure and progress, each naming the remote address,
 * the local path and the direction.
 */
package com.nd.smartcan.datatransfer.listener;

/**
 * 上传或下载任务的状态回调，在配置的 handler 线程上调用
 */
public interface IDataProcessListener {
    void onNotifyBeginExecute(String remoteUrl, String filePath, boolean isDownload);

    void onNotifyPostExecute(String remoteUrl, String filePath, boolean isDownload, Object result);

    void onNotifyPostFail(String remoteUrl, String filePath, boolean isDownload, Exception e);

    void onNotifyProgress(String remoteUrl, String filePath, boolean isDownload, long current, long total);
}
