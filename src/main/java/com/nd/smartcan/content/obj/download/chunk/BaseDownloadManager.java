package com.nd.smartcan.content.obj.download.chunk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.obj.download.IFileDownload;
import com.nd.smartcan.content.obj.parallel.ITransferManager;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Chunks are numbered from 1. Finished chunks go to mTransferredChunks and the rest to
 * mToTransferChunks, which is consumed from its head.
 */
public abstract class BaseDownloadManager extends ITransferManager {

    private static final String TAG = BaseDownloadManager.class.getSimpleName();

    protected final String mServiceName;
    protected final File mSaveFile;
    protected final String mDownloadUrl;
    protected final IFileDownload mFileDownloader;

    private final Map<Integer, Long> mInitProgresses;

    /**
     * 构造函数
     * @param serviceName   {@link String} 服务标识
     * @param url   {@link String} 文件下载url
     * @param totalLength  {@link long} 文件总大小
     * @param saveFile {@link File} 文件存本地地址
     * @param chunkSize   {@link long} 分块大小
     * @param headMap {@link Map} 请求头参数
     * @param initProgresses {@link Map} 初始分块传输进度，断点续传使用
     * @param fileDownloader {@link IFileDownload} 文件下载器
     * @param iProgressChange {@link ITransferProgressListener} 进度变化监听
     * @param iTaskOperation {@link ITaskOperation} 任务状态操作监听
     */
    public BaseDownloadManager(@NonNull String serviceName, @NonNull String url, @NonNull long totalLength,
                               @NonNull File saveFile, @NonNull long chunkSize, Map<String, Object> headMap, Map<Integer, Long> initProgresses,
                               IFileDownload fileDownloader, ITransferProgressListener iProgressChange, ITaskOperation iTaskOperation) {
        super(totalLength, chunkSize, headMap, iProgressChange, iTaskOperation);
        this.mServiceName = serviceName;
        this.mSaveFile = saveFile;
        this.mDownloadUrl = url;
        this.mFileDownloader = fileDownloader;
        // A null map becomes an empty one, so initTransferChunks and initProgress can read it
        // without a null check.
        this.mInitProgresses = initProgresses != null ? initProgresses : new HashMap<Integer, Long>();
        initTransferChunks();
        initProgress();
        Log.i(TAG, "待下载分块列表：" + mToTransferChunks);
    }

    /**
     * 生成分块下载任务
     * @param chunkNum {@link int} 分块序号
     * @return {@link Callable}
     */
    @Override
    public Callable generateTask(int chunkNum) {
        // A chunk with no recorded progress is downloaded from its first byte.
        long chunkUpload = (mChunkProgresses.containsKey(chunkNum) ? mChunkProgresses.get(chunkNum) : 0L);
        return new ChunkDownloadTask(mServiceName, mDownloadUrl, mSaveFile,
                mTotalLength, chunkNum, mChunkSize, chunkUpload, mRequestPropertyHashMap, mFileDownloader, this, this);
    }

    /**
     * 初始化下载进度
     */
    @Override
    protected void initProgress() {
        if (mChunkProgresses != null) {
            mChunkProgresses.putAll(mInitProgresses);
        }
    }

    @Override
    protected void initTransferChunks() {
        // The counter is raised before use, so the loop covers 1..mChunks. For example, mChunks =
        // 3 gives 1, 2, 3.
        for (int chunkNum = 0; chunkNum < mChunks; ) {
            chunkNum++;

            Long chunkProgress = mInitProgresses.get(chunkNum);
            long chunkSize = getRealChunkSize(chunkNum);
            // Only a chunk whose saved progress exactly equals its real size is skipped. Missing
            // or partial progress queues it again.
            if (chunkProgress != null && chunkProgress == chunkSize) { // 调用初始化进度的时候可能已将分块传输完毕
                mTransferredChunks.add(chunkNum);
            } else {
                mToTransferChunks.add(chunkNum);
            }
        }
    }

    /**
     * 获取下一个分块号
     * @return {@link int}
     */
    @Override
    protected int takeNextChunkNum() {
        // Removing from the head hands out chunks in ascending order. -1 means none are left.
        return mToTransferChunks.size() > 0 ? mToTransferChunks.remove(0) : -1;
    }
}
