/*
 * Task handle given to a processor: it reports progress, exposes the pause and stop checks, and
 * gives the task's downloader and uploader.
 */
package com.nd.smartcan.datatransfer.listener;

import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

/**
 * 交给 IDataProcessor 的任务句柄：进度、暂停/停止状态、下载器与上传器
 */
public interface IDataProcessListenerForAdapter extends ITaskOperation {
    void onNotifyProgress(long current, long total);

    IFileDownloader getDecodeFile();

    IFileUpLoader getEnCodeFile();
}
