/*
 * Runs on a looper thread and batches items across two buffers: item messages append to
 * mPendingPost, and once it grows past the batch number the filled buffer becomes
 * mPendingPostBuff, is handed to the IDataSave and cleared. When the save buffer is empty,
 * checkPendingPost swaps the pending buffer into its place and gives mPendingPost a fresh empty
 * instance. A refresh message drains whatever is left. After construction, both buffers and the
 * batch number are touched only from handleMessage, so only the looper thread uses them.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

/**
 * 描述： 处理循环消息队列
 */
public class AsyCycleHandler<T> extends Handler {
    /**
     * 当前缓冲区(为双缓冲区，交由外面进行初始化)
     */
    private IBuffer<T>     mPendingPostBuff;

    /**
     * 下一个缓冲区(为双缓冲区)
     */
    private IBuffer<T>     mPendingPost;

    /**
     * 存储列表
     */
    private IDataSave      mLogSave       = null;

    /**
     * 达到多少批次数据时,进行存储
     */
    private int            mBatchNumber   = AsyCycleConstant.DEFAULT_CACHE_SIZE;

    public AsyCycleHandler(Looper looper, AsyCycleThreadConfig threadConfig) {
        super(looper);
        mPendingPostBuff = threadConfig.mPendingPostBuff;
        mPendingPost = threadConfig.mPendingPost;
        // The configured cache size can only raise the batch threshold: a value at or below
        // DEFAULT_CACHE_SIZE leaves the default in place.
        if (threadConfig.mCacheSize > mBatchNumber) {
            mBatchNumber = threadConfig.mCacheSize;
        }
        //设置基本存储参数
        mLogSave = threadConfig.mDataSave;
        // Storage settings reach the IDataSave once, at construction, before any message is
        // handled.
        mLogSave.setConfigParam(threadConfig.mContext,
                threadConfig.mSingleStorageNumber,
                threadConfig.mSingleStorageSize,
                threadConfig.mStorageDir,
                threadConfig.mStorageName,
                null);

    }

    /**
     * 检测待提交缓存区是否在提交的时候,如果有则交换一下,再提交
     *
     * @return 当且只有mPendingPostBuff是空的时候，返回false
     */
    private boolean checkPendingPost() {
        boolean isHaveData = false;
        //当前缓冲区为空时，判断以下另外一个缓冲区是否有数据
        if (mPendingPostBuff.isEmpty()) {
            if (mPendingPost.isEmpty()) {
                return isHaveData;
            } else {
                //重新建立一个新的缓冲区
                mPendingPostBuff = mPendingPost;
                mPendingPost = mPendingPostBuff.newEmptyInstance();
            }
        }
        //再次判定发送缓冲区
        return !mPendingPostBuff.isEmpty();
    }

    /**
     * 处理日志数据
     *
     * @param object 待保存内容
     * @return 恒为true，发生异常时只记录日志
     */
    private boolean enqueue(T object) {
        try {
            //执行
            mPendingPost.append(object);
        } catch (Exception e) {
            Log.w("AsyCycleHandler", object.toString() + "消息入队列失败" + e.getMessage());
        }
        // A failed append is only logged, so that item is not buffered.
        return true;
    }

    /**
     * 是否处理数据存储
     *
     * @param batchSize 批次
     * @return 只有正确激活处理数据方法返回true
     */
    private boolean isDealWithData(int batchSize) {
        return mPendingPost.biggerThan(batchSize);
    }

    /***
     * 保存数据
     * @param log 所有准备发送的日志
     * @return 恒为true，发生异常时只记录日志
     */
    private boolean saveData(IBuffer<T> log) {
        try {
            //所有的日志均存储在单独的文件下
            if (null != mLogSave) {
                mLogSave.saveLog(log);
            }
            //发送完成之后，清空缓存区
            log.clear();
        } catch (Exception e) {
            Log.w("AsyCycleHandler", "日志存储出现失败，不影响正常功能" + e.getMessage());
        }
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            //收到提交消息
            if (AsyCycleConstant.MESSAGE_HAVE_LOG == msg.what) {
                //先提交上一个批次的消息，然后再将新内容入队
                if (isDealWithData(mBatchNumber) && checkPendingPost()) {
                    //发送剩余的数据
                    saveData(mPendingPostBuff);
                }
                T result = (T) msg.obj;
                if (result != null) {
                    //将日志写出到缓冲区
                    enqueue(result);
                }
            } else if (AsyCycleConstant.MESSAGE_REFRESH_BUFFER == msg.what) {
                //刷新缓存区
                while (checkPendingPost()) {
                    // Each successful pass saves and clears the save buffer, so the next check swaps in
                    // pending data; the loop ends once both buffers are empty or a save leaves data behind.
                    saveData(mPendingPostBuff);
                    if (!mPendingPostBuff.isEmpty()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DataCollectionHandler", "处理日志存储失败" + e.getMessage());
        }
    }
}
