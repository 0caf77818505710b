/*
 * Callbacks for a package download: progress in bytes, the finished file, or the error.
 */
package cn.edu.pellazo.aicfe.goots.update;

import java.io.File;

/**
 * 下载进度回调
 */
public interface UpdateDownloadListener {
    void onProgress(long progress, long max);

    void onFinish(File file);

    void onError(Exception e);
}
