/*
 * Lazily creates two executors from one process-wide singleton, a common pool and a network pool.
 * Each is obtained from MAFThreadPoolExecutor with MAX_THREADS core and maximum threads, zero
 * keep-alive and a new LinkedBlockingQueue with no capacity limit. Both are built on first request
 * and reused afterwards.
 */
package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Description: 线程的帮助类<br>
 */
public final class ExecutorsHelper {
    private static volatile ExecutorsHelper mManager;
    private Executor mNetworkExecutor;
    private Executor mCommonExecutor;

    private ExecutorsHelper() {

    }


    /**
     * Uses double-checked locking; the volatile field makes the new instance visible to threads
     * that skip the lock.
     */
    public static ExecutorsHelper instance() {
        if (mManager == null) {
            synchronized (ExecutorsHelper.class) {
                if (mManager == null) {
                    mManager = new ExecutorsHelper();
                }
            }
        }
        return mManager;
    }

    private static final int MAX_THREADS = 5;

    /**
     * 通用使用的线程池
     *
     * @return Executor
     */
    public synchronized Executor getCommonExecutor() {
        // The method is synchronized on the instance, so concurrent first calls create only one
        // common pool.
        if (mCommonExecutor == null) {
            mCommonExecutor = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(
                    getClass(), MAX_THREADS, MAX_THREADS, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        }
        return mCommonExecutor;
    }

    public synchronized Executor getNetworkExecutor() {
        if (mNetworkExecutor == null) {
            synchronized (ExecutorsHelper.class) {
                if (mNetworkExecutor == null) {
                    // The network pool is created only once, on first request, and the same pool
                    // is returned on each later call.
                    mNetworkExecutor = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(getClass(), MAX_THREADS, MAX_THREADS, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                }
            }
        }

        return mNetworkExecutor;
    }
}
