/*
 * Keeps the registry of transfer tasks keyed by task ID and runs them on the executor taken from
 * the configuration. submit() records a task before handing it over. When interruption is
 * requested and the executor is an ExecutorService, submit() stores the returned Future on the
 * task, and forceStopTask() can later cancel it. stopTask() only calls stop or pause on the task
 * and leaves it in the registry. getLockForUri() supplies one ReentrantLock per URI string, and
 * stop() clears both maps.
 */
package com.nd.smartcan.datatransfer;

import android.text.TextUtils;

import com.nd.smartcan.datatransfer.utils.L;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 引擎类 这里实现了对任务的保存功能 以及 任务的 提交
 */
public class DataTransferEngine {
    
    final    DataTransferConfiguration       configuration;
    /** 保存任务，Key 是任务ID */
    private final Map<String, DataTransferTask> mTaskMap    = Collections.synchronizedMap(new HashMap<String,
    DataTransferTask>());
    /** URI 锁，避免重复下载 */
    private final Map<String, ReentrantLock> uriLocks       = new WeakHashMap<String, ReentrantLock>();
    /** 任务运行 线程池 */
    private Executor                         taskExecutor;

    /**
     * Constructor
     *
     * @param configuration DataTransferConfiguration
     */
    DataTransferEngine(DataTransferConfiguration configuration) {
        this.configuration = configuration;
        // This executor is shut down by stop() only when the configuration created it itself.
        this.taskExecutor = configuration.mTaskExecutor;
    }

    /**
     * 强行停止任务
     *
     * @param taskID         任务ID
     * @param stopCompletely 是否停止任务，如果是 false 就是暂停任务
     * @return               返回 future.cancel 的结果
     */
    boolean forceStopTask(String taskID, boolean stopCompletely) {
        try {
            // An unknown ID returns false without touching anything.
            DataTransferTask mDataTransferTask = mTaskMap.get(taskID);
            if (mDataTransferTask != null) {  // 任务在集合中
                Future mFuture = mDataTransferTask.getFuture();  // 只有以支持中断方式提交时才有 future
                if (mFuture != null) {
                    if (stopCompletely) {
                        mDataTransferTask.stop();
                    } else {
                        mDataTransferTask.pause();
                    }
                    // The task is marked stopped or paused before cancel(true) interrupts its
                    // thread, so the mark is set even when cancel returns false because the task
                    // already ended.
                    boolean result = mFuture.cancel(true);
                    L.w(TAG, "forceStopTask " + taskID +
                            "future.cancel return " + result );
                    return result;
                } else {
                    L.w(TAG, "forceStopTask future is null");
                    L.w(TAG, "forceStopTask " + taskID +
                            " 启动方式没有在option设置key_SupportInterrupt的参数，这个参数用于支持中断任务");
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception during lookup or cancellation is logged and reported as false.
            L.w(TAG, e.getMessage());
            return false;
        }
    }


    /** 这里获取 同步锁 */
    ReentrantLock getLockForUri(String uri) {
            // Equal URI strings share one lock while the entry lives; since uriLocks has weak
            // keys, the entry can disappear once no strong reference to the key string remains.
            ReentrantLock lock = uriLocks.get(uri);
            if (lock == null) {
                lock = new ReentrantLock();
                uriLocks.put(uri, lock);
            }
            return lock;
    }

    /**
     *
     * @param taskID  任务ID
     * @return        true 任务池中已存在该任务
     */
    boolean haveExist(String taskID) {
        return mTaskMap.containsKey(taskID);
    }

    boolean removeByKey(String taskID) {
        // A null or empty ID returns false. Any other ID returns true, even if it was absent or
        // the removal threw.
        if (TextUtils.isEmpty(taskID)) {
            return false;
        } else {
            try {
                mTaskMap.remove(taskID);
            } catch (Exception e) {
                L.w(TAG,"removeByKey task exception " + e.getMessage());
            }
            return true;
        }
    }

    /**
     * Returns true in every case; an unknown ID is simply a no-op.
     */
    boolean resetStatus(String taskID) {
        if (mTaskMap.containsKey(taskID)) {
            DataTransferTask mDataTransferTask = mTaskMap.get(taskID);
            if (mDataTransferTask != null) {
                mDataTransferTask.resetStatus();
            }
        }
        return true;
    }

    void stop() {
        // A caller-supplied executor is left running, because the configuration only owns the
        // executor it created.
        if (!configuration.customExecutor) {  // 使用内部 线程池
            ((ExecutorService) taskExecutor).shutdownNow();
        }
        uriLocks.clear();
        mTaskMap.clear();
    }

    /**
     *
     * @param taskID         任务ID
     * @param stopCompletely 是否停止任务，如果是 false 就是暂停任务
     * @return               返回暂停结果
     */
    boolean stopTask(String taskID, boolean stopCompletely) {
        // Returns true for unknown IDs too, and false only when stop or pause throws; the task is
        // not removed from the map.
        try {
            DataTransferTask mDataTransferTask = mTaskMap.get(taskID);
            if (mDataTransferTask != null) {  // 任务在集合中
                if (stopCompletely) {
                    mDataTransferTask.stop();
                } else {
                    mDataTransferTask.pause();
                }

            }
            return true;
        } catch (Exception e) {
            L.w(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 提交任务
     * @param   task                任务实体
     * @param   isSupportInterrupt  是否记录 future 以支持中断
     */
    void submit( DataTransferTask task, boolean isSupportInterrupt) {
        // A task with the same ID replaces the earlier entry. It is stored before execution, so
        // haveExist() sees it immediately.
        mTaskMap.put(task.getTaskId(),task);
        if (isSupportInterrupt) {
            if (taskExecutor instanceof ExecutorService) {
                // Only this path records a Future. The execute() fallbacks leave it null, so
                // forceStopTask() returns false for those tasks.
                task.setFuture(((ExecutorService)taskExecutor).submit(task));
            } else {
                L.w(TAG,"taskExecutor 不是ExecutorService 类型，无法记录future,这里将采用普通方式执行");
                taskExecutor.execute(task);
            }
        } else {
            taskExecutor.execute(task);
        }
    }

    void submit( DataTransferTask task) {
        submit(task, false);
    }


    final static String TAG                 = "DataTransferEngine";
}
