/*
 * Bridges progress from the throttled transfer listener to an IDataProcessListenerForAdapter. It
 * forwards current and total progress unless that listener reports it is stopped or paused.
 */
package com.nd.smartcan.content.obj.parallel;

import com.nd.smartcan.content.obj.listener.ThrottleTransferProgressListener;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

/**
 * 传输进度监听器适配器
 */
public class TransferProgressListenerAdapter extends
        ThrottleTransferProgressListener {

    private IDataProcessListenerForAdapter mDataProcessListener = null;

    public TransferProgressListenerAdapter(
            IDataProcessListenerForAdapter dataProcessListener) {
        mDataProcessListener = dataProcessListener;
    }

    public TransferProgressListenerAdapter(int interval,
            IDataProcessListenerForAdapter dataProcessListener) {
        // The interval goes to the base listener; the other constructor calls the base no-argument
        // constructor.
        super(interval);
        mDataProcessListener = dataProcessListener;
    }

    @Override
    protected void onProgressChange(long currentProgress, long totalProgress,
            Object obj) {
        if (null != mDataProcessListener) {
            // Progress is dropped, not queued, while the target is stopped or paused.
            if(mDataProcessListener.isStop() || mDataProcessListener.isPause()) {
                return;
            }
            mDataProcessListener.onNotifyProgress(currentProgress,
                    totalProgress);
        }
    }

}
