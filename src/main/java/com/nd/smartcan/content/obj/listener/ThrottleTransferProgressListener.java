package com.nd.smartcan.content.obj.listener;

import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;

/**
 * 限频的进度回调：相邻两次至少间隔 interval 毫秒，传输完成时一定回调
 */
public abstract class ThrottleTransferProgressListener implements ITransferProgressListener {
    public static final int DEFAULT_INTERVAL = 500;

    private final int mInterval;
    private long mLastTime;

    public ThrottleTransferProgressListener() {
        this(DEFAULT_INTERVAL);
    }

    public ThrottleTransferProgressListener(int interval) {
        mInterval = interval;
    }

    @Override
    public void onProgressChange(byte[] data, long current, long total, long currentChunkProcessed, Object extra) {
        long now = System.currentTimeMillis();
        if (current >= total || now - mLastTime >= mInterval) {
            mLastTime = now;
            onProgressChange(current, total, extra);
        }
    }

    protected abstract void onProgressChange(long currentProgress, long totalProgress, Object obj);
}
