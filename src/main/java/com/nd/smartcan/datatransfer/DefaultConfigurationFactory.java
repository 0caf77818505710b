/*
 * Supplies static defaults for building a transfer configuration: a fixed-size worker executor
 * with a FIFO or LIFO queue, a cached-pool task distributor, a base file downloader, no uploader,
 * and the default download processor. createExecutor first asks the DataTransferImpl singleton for
 * a caller-supplied IThreadPoolExecutor and builds its own ThreadPoolExecutor only when none is
 * set. Both pools get their threads from MafThreadFactory, which names the threads and sets their
 * priority. The private constructor keeps the class from being instantiated.
 */
package com.nd.smartcan.datatransfer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.datatransfer.assist.deque.LIFOLinkedBlockingDeque;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoader;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.outerInterface.IThreadPoolExecutor;
import com.nd.smartcan.datatransfer.process.DefaultDataProcessorForDownFile;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DefaultConfigurationFactory
{

    /**
     * Creates default implementation of task executor
     * 
     * @param threadPoolSize
     *            Thread pool size
     * @param threadPriority
     *            Thread priority
     * @param tasksProcessingType
     *            process queue type FIFO or LIFO
     *            
     * @see Executor
     */
    public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType tasksProcessingType)
    {
        // LIFO uses a deque that serves the newest queued task first; any other processing type
        // gets a plain FIFO LinkedBlockingQueue.
        boolean lifo = tasksProcessingType == QueueProcessingType.LIFO;
        BlockingQueue<Runnable> taskQueue = lifo ? new LIFOLinkedBlockingDeque<Runnable>()
                : new LinkedBlockingQueue<Runnable>();
        // With core size equal to max size and an unbounded queue, the pool never grows past
        // threadPoolSize. With a size of 3 and 5 tasks submitted, 3 run and 2 wait in the queue. A
        // caller-supplied pool receives the same arguments.
        IThreadPoolExecutor  mIThreadPoolExecutor = DataTransferImpl.getInstance().getThreadPoolExecutor();
        if(mIThreadPoolExecutor != null)
        {
            return mIThreadPoolExecutor.getMAFOnlyThreadPool(DefaultConfigurationFactory.class, threadPoolSize, threadPoolSize, 0L,
                    TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(threadPriority, "smartcanmaf-pool-"));
        }
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
                createThreadFactory(threadPriority, "smartcanmaf-pool-"));
    }

    private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix)
    {
        return new MafThreadFactory(threadPriority, threadNamePrefix);
    }

    private static class MafThreadFactory implements ThreadFactory
    {
        /**
         * Static, so each factory gets a new number. The first one built with "smartcanmaf-pool-"
         * names its threads "smartcanmaf-pool-1-thread downOrUpFile-1", "-2", and so on, and the
         * distributor's prefix shares the same counter.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        MafThreadFactory(int threadPriority, String threadNamePrefix)
        {
            this.threadPriority = threadPriority;
            // New threads join the thread group of the thread that created the factory.
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix
                    + poolNumber.getAndIncrement()
                    + "-thread downOrUpFile-";
        }

        @Override
        public Thread newThread(Runnable r)
        {
            // A stack size of 0 means the platform default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status from its creator, so this forces the worker to
            // be non-daemon.
            if (t.isDaemon())
                t.setDaemon(false);
            // Thread.setPriority throws IllegalArgumentException for values outside MIN_PRIORITY
            // to MAX_PRIORITY, so the caller's threadPriority must lie in that range.
            t.setPriority(threadPriority);
            return t;
        }
    }

    /**
     * Creates default implementation of task distributor
     * 
     * @see Executors#newCachedThreadPool()
     */
    public static Executor createTaskDistributor()
    {
        // A cached pool creates threads on demand and reuses idle ones, with no fixed limit; its
        // threads use normal priority and the "smartcanmaf-pool-d-" prefix.
        return Executors.newCachedThreadPool(createThreadFactory(Thread.NORM_PRIORITY, "smartcanmaf-pool-d-"));
    }

    public static IFileDownloader createIFileDownloader(Context context)
    {
        // The context is not used; each call returns a new BaseFileDownLoader.
        return new BaseFileDownLoader();
    }

    public static IFileUpLoader createIFileUpLoader(Context context)
    {
        // Returns null, so there is no default uploader, and uploads rely on an option or
        // configuration that supplies one.
        return null;
    }

    public static IDataProcessor getDefaultDownFileProcess()
    {
        // Returns a new processor on each call, so each caller gets its own instance.
        return new DefaultDataProcessorForDownFile();
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getLargeMemoryClass(ActivityManager am)
    {
        return am.getLargeMemoryClass();
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isLargeHeap(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    @SuppressWarnings("unused")
    private static boolean hasHoneycomb()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private DefaultConfigurationFactory()
    {
    }
}
