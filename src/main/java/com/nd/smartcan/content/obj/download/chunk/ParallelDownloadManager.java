/*
 * Downloads the chunks of one file concurrently on the shared `ChunkTransferEngine`. `start()`
 * submits up to the engine's core pool size of chunk tasks. Each finished task calls back into
 * `nextTask()`, which takes the next queued chunk and submits it, so about that many chunks run at
 * once. `start()` then blocks, waiting on every future in `mDownloadingTasks` until the map is
 * empty. One lock covers taking and submitting chunks, completing them and cancelling them.
 */
package com.nd.smartcan.content.obj.download.chunk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.obj.download.IFileDownload;
import com.nd.smartcan.content.obj.parallel.ChunkTransferEngine;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ParallelDownloadManager extends BaseDownloadManager {

    private static final String TAG = ParallelDownloadManager.class.getSimpleName();
    private final int MAX_CONCURRENT_NUM = ChunkTransferEngine.CORE_POOL_SIZE;
    private final ChunkTransferEngine mEngine = ChunkTransferEngine.getInstance();
    /**
     * Maps chunk number to future. The map is concurrent because task threads add and remove
     * entries while `start()` copies it.
     */
    private Map<Integer, Future> mDownloadingTasks = new ConcurrentHashMap<>();
    private final Lock mLock = new ReentrantLock();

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
    public ParallelDownloadManager(@NonNull String serviceName, @NonNull String url, long totalLength,
                                   @NonNull File saveFile, @NonNull long chunkSize, Map<String, Object> headMap,
                                   Map<Integer, Long> initProgresses, IFileDownload fileDownloader,
                                   ITransferProgressListener iProgressChange, ITaskOperation iTaskOperation) {
        super(serviceName, url, totalLength, saveFile, chunkSize, headMap, initProgresses,
                fileDownloader, iProgressChange, iTaskOperation);
    }

    private String generateTaskKey(int chunkNum) {
        // The URL is part of the key so that chunks of different downloads on the shared engine
        // get different keys.
        return "DOWNLOAD_" + mDownloadUrl + "_CHUNK_" + chunkNum;
    }

    @Override
    public void stop() {

        mLock.lock();
        try {
            Iterator iter = mDownloadingTasks.values().iterator();
            while (iter.hasNext()) {
                ((Future) iter.next()).cancel(true);
            }
            mDownloadingTasks.clear();
        }finally {
            mLock.unlock();
        }
    }

    @Override
    public void taskDone(int chunkNum, String taskKey) {

        mLock.lock();
        try {
            Log.i(TAG, "分块任务完成：" + chunkNum);
            super.taskDone(chunkNum, taskKey);
            // Removing the finished chunk under the lock keeps the map in step with submissions,
            // and the polling loop ends once no entries remain.
            mDownloadingTasks.remove(chunkNum);
        }finally {
            mLock.unlock();
        }
    }

    @Override
    public Future nextTask() {

        // While paused or stopped, no chunk is taken from the queue, so unfinished chunks stay
        // queued.
        if (isPauseOrStop()) return null;
        Future future = null;
        mLock.lock();
        try {
            final int chunkNum = takeNextChunkNum(); // 下一个分块序号
            Log.i(TAG, "下一个分块任务：" + chunkNum);
            // A value of -1 means the queue is empty, and then `null` is returned.
            if (chunkNum != -1) {
                Callable task = generateTask(chunkNum);
                future = mEngine.submit(generateTaskKey(chunkNum), task);
                mDownloadingTasks.put(chunkNum, future);
            }
        } finally {
            mLock.unlock();
        }
        return future;
    }

    @Override
    public Map<Integer, Long> start() throws Exception {

        // The smaller of the queue size and the pool size: 10 chunks with a pool of 3 start 3
        // tasks.
        final int maxTaskNum = mToTransferChunks.size() >= MAX_CONCURRENT_NUM ? MAX_CONCURRENT_NUM : mToTransferChunks.size();
        for (int index = 0; index < maxTaskNum; index++) {
            nextTask();
        }
        // 阻塞等待任务执行完毕
        Map taskMap = new HashMap();
        try {
            while (mDownloadingTasks.size() > 0) {
                if (taskMap.size() > 0) {
                    taskMap.clear();
                }
                Log.i(TAG, "任务轮询，当前分块任务数=" + mDownloadingTasks.size());
                //新建一个简单集合，用于完成对Set+并发的协调
                taskMap.putAll(mDownloadingTasks);
                Iterator iIterator = taskMap.values().iterator();
                while (iIterator.hasNext()) {
                    ((Future) iIterator.next()).get();
                }
            }
        } catch (Exception e){
            // A task failure arrives here as an `ExecutionException`, or as a
            // `CancellationException` after `stop()`. In either case all remaining tasks are
            // cancelled and the partial progress is returned instead of throwing.
            Log.e(TAG, Log.getStackTraceString(e));
            stop();
        }

        return mChunkProgresses;
    }
}
