/*
 * Base for a chunked transfer: it splits totalLength into chunks of chunkSize, numbered from 1. It
 * tracks which chunks wait, which are done and how many bytes each has moved. Subclasses implement
 * start, stop and the two init hooks, draw chunk numbers with takeNextChunkNum, and get results
 * back through the chunk callbacks. The callbacks sum per-chunk progress into one total for the
 * listener.
 */
package com.nd.smartcan.content.obj.parallel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.datatransfer.listener.ITaskOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 传输管理
 *
 */
public abstract class ITransferManager implements IChunkProgressChange,
        IChunkTask {

    private static final String TAG = ITransferManager.class.getSimpleName();

    protected final Map mRequestPropertyHashMap;
    protected final ITransferProgressListener mListener;
    protected final long mTotalLength;
    protected final int mChunks;
    protected final long mChunkSize;

    protected final ArrayList<Integer> mToTransferChunks;
    protected final ArrayList<Integer> mTransferredChunks;
    //已下载字节大小
    protected final Map<Integer, Long> mChunkProgresses;

    protected final ITaskOperation mTaskOperation;

    public ITransferManager(@NonNull long totalLength, @NonNull final long chunkSize,
                            Map requestPropertyHashMap, ITransferProgressListener listener, ITaskOperation taskOperation) {

        //待下载/上传分块
        mToTransferChunks = new ArrayList<>();
        //已下载/上传分块
        mTransferredChunks = new ArrayList<>();
        //已下载/上传字节大小
        mChunkProgresses = new HashMap<>();

        this.mTotalLength = totalLength;
        // Rounds up so a short last chunk still counts: totalLength 10 with chunkSize 4 gives
        // ceil(2.5) = 3 chunks.
        this.mChunks = (int) Math.ceil(totalLength * 1.0d / chunkSize);
        this.mChunkSize = chunkSize;
        this.mRequestPropertyHashMap = requestPropertyHashMap;
        this.mListener = listener;
        this.mTaskOperation = taskOperation;
    }

    /**
     * 启动传输
     */
    public abstract Object start() throws Exception;

    /**
     * 终止正在执行的分块任务
     */
    public abstract void stop() throws Exception;

    /**
     * 初始化任务进度
     */
    protected abstract void initProgress();

    /**
     * 初始化待传输分块
     */
    protected abstract void initTransferChunks();

    /**
     * Only the last chunk can be shorter: with 10 bytes in chunks of 4, chunks 1 and 2 get 4 bytes
     * and chunk 3 gets 10 - 2 * 4 = 2.
     */
    protected long getRealChunkSize(int chunkNum) {
        if(chunkNum == mChunks) {
            return mTotalLength - (chunkNum - 1) * mChunkSize;
        } else {
            return mChunkSize;
        }
    }

    protected boolean isPauseOrStop() {
        // A null task operation means the transfer is never treated as paused or stopped.
        return mTaskOperation != null &&
                (mTaskOperation.isPause() || mTaskOperation.isStop());
    }

    @Override
    public synchronized void onChunkComplete(int chunkNum, Object data) {
        Log.i(TAG, "分块"+chunkNum+"完成传输");
        // The result object must be a String; otherwise the cast throws a ClassCastException.
        taskDone(chunkNum, (String) data);
    }

    @Override
    public void onChunkProgressChange(int chunkNum, byte[] data,
                                      long processed, long total, long extra) {
        synchronized (this) {
            // Stores the newest count for this chunk, then re-sums all stored counts under the
            // lock, so the total reflects every chunk's latest report.
            mChunkProgresses.put(chunkNum, processed);
            long tempTotal = 0;
            Collection<Long> values = mChunkProgresses.values();
            for (Long value : values) {
                tempTotal += value;
            }

            if (null != mListener) {
                //当前分块在整个文件中的位置
                long currChunkProcessed = total + (chunkNum -1) * mChunkSize;
                mListener.onProgressChange(data, tempTotal, mTotalLength,
                        currChunkProcessed, mChunkProgresses);
            }
        }
    }

    @Override
    public void onChunkStart(int chunkNum) {
        Log.i(TAG, "分块"+chunkNum+"开始传输");
    }

    protected int takeNextChunkNum() {
        if(mToTransferChunks.size() > 0) {
            // Hands out pending chunks in list order; -1 signals that none remain.
            return mToTransferChunks.remove(0);
        } else {
            return -1;
        }
    }

    @Override
    public void taskDone(int chunkNum, String chunkResult) {
        mTransferredChunks.add(chunkNum);
    }
}
