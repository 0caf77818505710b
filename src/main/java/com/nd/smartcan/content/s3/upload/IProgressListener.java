/*
 * Callback that an uploader invokes as it writes, passing a byte buffer and three byte counts.
 */
package com.nd.smartcan.content.s3.upload;

/**
 * 上传写出的进度
 */
public interface IProgressListener {
    void onProgress(byte[] bytes, long totalBytes, long soFarBytes, long curBytes);
}
