package com.nd.smartcan.content.obj.listener;

/**
 * 分块下载读到数据时的回调
 */
public interface IFileDownloaderListener {
    void onDownload(byte[] bytes, long offset, long length) throws Exception;
}
