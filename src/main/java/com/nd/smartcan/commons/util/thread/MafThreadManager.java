/*
 * Lazily builds one shared thread pool for the process and runs submitted tasks on it. instance()
 * creates the manager at most once, using double-checked locking on a volatile field. The
 * constructor builds a ThreadPoolExecutor with 5 core threads, a maximum of 20, a 60-second
 * keep-alive and normal priority. Its threads come from a private factory that numbers them and
 * makes them non-daemon. submit passes each runnable straight to that pool.
 */
package com.nd.smartcan.commons.util.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * maf 线程池统一管理
 */
@Deprecated
public final class MafThreadManager {
    /**
     * 单例
     */
    private static volatile MafThreadManager mManager;
    /**
     * 任务线程池
     */
    private final Executor taskExecutor;

    /**
     * 创建的线程池为ThreadPoolExecutor的实例，
     * 但可用ExecutorService，Executor，Executors中的方法
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   线程空闲后的存活时间
     * @param priority        线程优先级
     * @return 创建的线程池
     */
    private static Executor createExecutor(final int corePoolSize, final int maximumPoolSize,
                                           final long keepAliveTime, final int priority) {
        // The work queue is an unbounded LinkedBlockingQueue, so once the core threads are busy,
        // new tasks wait in the queue instead of starting extra threads.
        return new ThreadPoolExecutor(
                corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), createThreadFactory(priority, "maf-pool-"));
    }

    /**
     * 创建线程工厂
     *
     * @param threadPriority 线程优先级
     * @return {@link java.util.concurrent.ThreadFactory}
     */
    private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        // Each call makes a new factory, which takes the next pool number from the factory's
        // static counter.
        return new MafThreadFactory(threadPriority, threadNamePrefix);
    }

    /**
     * Sets up the task executor.
     */
    private MafThreadManager() {
        // Create default executor
        taskExecutor = createExecutor(5, 20, 60L, Thread.NORM_PRIORITY);
    }

    /**
     * @return MafThreadManager单例
     */
    public static MafThreadManager instance() {
        // Double check locking pattern
        if (mManager == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a pool. The volatile field makes the finished instance visible to callers
            // that never take the lock.
            synchronized (MafThreadManager.class) {
                if (mManager == null) {
                    mManager = new MafThreadManager();
                }
            }
        }
        return mManager;
    }

    /**
     * 线程池提交任务
     *
     * @param runnable      任务对象
     */
    public void submit(Runnable runnable) {
        // Returns at once without a handle to the task, so the caller cannot wait for completion
        // or read a result.
        taskExecutor.execute(runnable);
    }

    /**
     *  maf线程工厂[内部私有类]
     */
    private static class MafThreadFactory implements ThreadFactory {
        // 线程组编号记录器
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        // 线程编号记录器
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        // 优先级
        private final int threadPriority;
        // 线程组
        private final ThreadGroup group;
        // 线程名前缀
        private final String namePrefix;

        MafThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            this.group = Thread.currentThread().getThreadGroup();
            // For example, the first factory created gets the prefix "maf-pool-1-thread-", so its
            // threads are named "maf-pool-1-thread-1", "maf-pool-1-thread-2" and so on.
            this.namePrefix = threadNamePrefix + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        /**
         * 创建一个线程
         */
        @Override
        public Thread newThread(Runnable r) {
            // The thread joins the group of the thread that created the factory, and a stack size
            // of 0 asks for the platform default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // A new thread inherits daemon status from the thread that creates it, so the flag is
            // cleared to make every pool thread alike.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // Priority is also inherited from the creating thread, so it is set explicitly to the
            // factory's value.
            t.setPriority(threadPriority);
            return t;
        }
    }
}
