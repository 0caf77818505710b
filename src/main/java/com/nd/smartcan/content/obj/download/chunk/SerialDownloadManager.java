package com.nd.smartcan.content.obj.download.chunk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.obj.download.IFileDownload;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 此类仅支持单进程传输，故未发现需要加锁的地方
 */
public class SerialDownloadManager extends BaseDownloadManager {

    private static final String TAG = SerialDownloadManager.class.getSimpleName();

    /**
     * 构造函数
     * @param serviceName   {@link String} 服务标识
     * @param url   {@link String} 文件下载url
     * @param totalLength  {@link long} 文件总大小
     * @param saveFile {@link File} 文件存本地地址
     * @param headMap {@link Map} 请求头参数
     * @param progress {@link long} 初始进度
     * @param fileDownloader {@link IFileDownload} 文件下载器
     * @param iProgressChange {@link ITransferProgressListener} 进度变化监听
     * @param iTaskOperation {@link ITaskOperation} 任务状态操作监听
     */
    public SerialDownloadManager(@NonNull String serviceName, @NonNull String url, long totalLength,
                                 @NonNull File saveFile, Map<String, Object> headMap, long progress,
                                 IFileDownload fileDownloader, ITransferProgressListener iProgressChange,
                                 ITaskOperation iTaskOperation) {
        // chunkSize equals totalLength, so the file is one chunk, number 1. With no initial
        // progresses, chunk 1 is always queued.
        super(serviceName, url, totalLength, saveFile, totalLength, headMap, null,
                fileDownloader, iProgressChange, iTaskOperation);
        // Set after chunk selection, so it only moves the start offset. A value of totalLength or
        // more restarts from byte 0.
        mChunkProgresses.put(1, progress);
    }

    /**
     * Returns null so the chain call from ChunkDownloadTask starts nothing; the loop in start()
     * drives the chunks.
     */
    @Override
    public Object nextTask() throws Exception {
        return null;
    }

    @Override
    public void stop() throws Exception {

    }

    @Override
    public Map<Integer, Long> start() throws Exception {

        try {
            int chunkNum;
            while ((chunkNum = takeNextChunkNum()) != -1) {
                Log.i(TAG, "下一个分块任务：" + chunkNum);
                Callable task = generateTask(chunkNum);
                // Runs on the calling thread and blocks until the chunk ends.
                task.call();
                taskDone(chunkNum, null);
            }
        } catch (Exception e){
            Log.e(TAG, e + "");
            stop();
        }

        return mChunkProgresses;
    }
}
