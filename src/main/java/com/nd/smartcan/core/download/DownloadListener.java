package com.nd.smartcan.core.download;

/**
 * DownloadManager 下载结果
 */
public interface DownloadListener {

    void onDownloadFinished(String fileUri);

    /** @param status DownloadManager 的状态，查询不到时为 -1 */
    void onDownloadFailed(int status);
}
