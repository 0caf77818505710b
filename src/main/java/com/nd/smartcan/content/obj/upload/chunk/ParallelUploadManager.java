/*
 * Uploads pending chunks concurrently on the shared ChunkTransferEngine. start submits up to
 * MAX_CONCURRENT_NUM tasks, and each finishing task calls nextTask to submit another, keeping
 * roughly that many in flight until the queue drains. mUploadingTasks tracks the running futures
 * by chunk number: nextTask adds them, taskDone removes them and stop cancels them, with mLock
 * serializing these steps across worker threads.
 */
package com.nd.smartcan.content.obj.upload.chunk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.obj.parallel.ChunkTransferEngine;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ParallelUploadManager extends BaseUploadManager {
    private static final String TAG = ParallelUploadManager.class.getSimpleName();
    private final int MAX_CONCURRENT_NUM = ChunkTransferEngine.CORE_POOL_SIZE;
    private final ChunkTransferEngine mEngine = ChunkTransferEngine.getInstance();
    /**
     * A concurrent map, so start can snapshot it while worker threads add and remove entries.
     */
    private Map<Integer, Future> mUploadingTasks = new ConcurrentHashMap<>();
    private final Lock mLock = new ReentrantLock();

    public ParallelUploadManager(@NonNull String remoteUrl, @NonNull File localFile, @NonNull long chunkSize,
                                 @NonNull Map<Integer, String> uploadedEtags, @NonNull String uploadId, @NonNull Map<String, Object> initRequestPropertyHashMap,
                                 @NonNull String objectName, ITransferProgressListener listener, IGetToken iGetToken,
                                 IS3MultiUploadHelper s3MultiUploadHelper, ITaskOperation taskOperation) {
        super(remoteUrl, localFile, chunkSize, uploadedEtags, uploadId, initRequestPropertyHashMap, objectName, listener, iGetToken, s3MultiUploadHelper, taskOperation);
    }

    private String generateTaskKey(int chunkNum) {
        // For example, upload id abc and chunk 4 give UPLOAD_abc_CHUNK_4.
        return "UPLOAD_" + mUploadId + "_CHUNK_" + chunkNum;
    }

    @Override
    public Future nextTask() throws Exception {
        // Once paused or stopped, no new chunk is submitted, so the task chain ends as the running
        // tasks finish.
        if (isPauseOrStop()) {
            return null;
        }
        Future future = null;
        mLock.lock();
        // Taking a chunk number, submitting it and registering its future all happen under one
        // lock. This keeps concurrent workers from taking the same chunk and lets stop see every
        // registered future.
        try {
            int chunkNum = takeNextChunkNum();
            if (chunkNum != -1) {
                Log.i(TAG, "下一个分块任务：" + chunkNum);
                Callable task = generateTask(chunkNum);
                future = mEngine.submit(generateTaskKey(chunkNum), task);
                mUploadingTasks.put(chunkNum, future);
            }
        } finally {
            mLock.unlock();
        }

        return future;
    }

    @Override
    public void taskDone(int chunkNum, String result) {
        mLock.lock();
        try {
            Log.i(TAG, "分块任务完成：" + chunkNum + ", etag=" + result);
            super.taskDone(chunkNum, result);
            mUploadingTasks.remove(chunkNum);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void stop() throws Exception {
        mLock.lock();
        try {
            for (Future future : mUploadingTasks.values()) {
                future.cancel(true);
            }
            mUploadingTasks.clear();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public Map<Integer, String> start() throws Exception {
        // The initial fan-out is the smaller of the pending count and the pool size. For example,
        // 10 pending with a pool of 3 submits 3, and 2 pending submits 2.
        int initTasks = mToTransferChunks.size() >= MAX_CONCURRENT_NUM ? MAX_CONCURRENT_NUM : mToTransferChunks.size();
        for (int i = 0; i < initTasks; i++) {
            nextTask();
        }

        Map<Integer, Future> tasks = new HashMap<>();
        try {
            // Each pass waits on a snapshot of the futures. Chunks submitted meanwhile by
            // finishing tasks are picked up on the next pass, and the loop ends once the map is
            // empty.
            while (mUploadingTasks.size() > 0) {
                if (tasks.size() > 0) {
                    tasks.clear();
                }
                Log.i(TAG, "任务轮询，当前分块任务数=" + mUploadingTasks.size());
                tasks.putAll(mUploadingTasks);
                for (Future future : tasks.values()) {
                    future.get();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "任务停止");
            stop();
        }
        return mUploadedEtags;
    }

}
