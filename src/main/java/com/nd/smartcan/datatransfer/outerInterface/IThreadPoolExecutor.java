/*
 * Hook supplying an executor from the same arguments a ThreadPoolExecutor takes (core and max
 * sizes, keep-alive, queue, factory), plus a class.
 */
package com.nd.smartcan.datatransfer.outerInterface;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public interface IThreadPoolExecutor {
    ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                         TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory);
}
