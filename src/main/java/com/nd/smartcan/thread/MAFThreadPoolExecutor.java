/*
 * Single shared factory for ThreadPoolExecutor instances. The getThreadPool overloads fill in
 * defaults and funnel into the seven-argument version. That version validates the arguments and
 * keeps a running total of core threads across every pool it builds, refusing with null once the
 * total would pass 100. The getMAFOnlyThreadPool overloads fill defaults the same way but admit a
 * pool only when the caller's class lives in one of the listed package names, and they don't touch
 * the total. Two lazily built default pools are shared by all callers. Most overloads give their
 * pool a new MAFDefaultThreadFactory and an AbortPolicy unless a factory or rejection handler is
 * passed in.
 */
package com.nd.smartcan.thread;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MAF框架具备的ThreadPoolExecutor对象，通过getThreadPool创建的线程池的核心线程数总和上限为100，超过上限时不再创建新的线程池，其他参数配置灵活
 * @see ThreadPoolExecutor
 */
public final class MAFThreadPoolExecutor {

    /**
     * MAF本身组件包名
     */
    private static final String PACKAGE_NAME_MAF_NETWORK = "com.nd.android.smartcan.network";

    /**
     * These names are matched with String.contains against the caller's package name in
     * getMAFOnlyThreadPool. A prefix such as the frame package also admits its sub-packages.
     */
    private static final String PACKAGE_NAME_MAF_DATACOLLECTION = "com.nd.android.smartcan.datacollection";

    private static final String PACKAGE_NAME_MAF_DATATRANSFER = "com.nd.smartcan.datatransfer";

    private static final String PACKAGE_NAME_MAF_CORE = "com.nd.smartcan.core";

    private static final String PACKAGE_NAME_MAF_DATALAYER = "com.nd.smartcan.datalayer";

    private static final String PACKAGE_NAME_MAF_UI = "com.nd.smartcan.frame.view";

    private static final String PACKAGE_NAME_MAF_FRAME = "com.nd.smartcan.frame";

    private static final String PACKAGE_NAME_MAF_UTILS = "com.nd.smartcan.commons";

    private static final String PACKAGE_NAME_MAF_THREAD = "com.nd.smartcan.thread";

    /**
     * 创建AppFactory开发的业务组件包名
     */
    private static final String PACKAGE_NAME_APF = "com.nd.smartcan.appfactory";

    /**
     * Read once when the class loads; later changes to the processor count are not seen.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Clamps to the range 2..4 using one less than the CPU count. With 1 CPU, min(0,4)=0 and the
     * result is 2. With 4 CPUs it is 3. With 8 CPUs, min(7,4)=4.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static final String TAG = MAFThreadPoolExecutor.class.getSimpleName();

    /**
     * 默认核心线程数总数
     */
    private static final int DEFAULT_TOTAL_CORE_POOL_SIZE = 100;
    /**
     * 总核心线程数
     */
    private int mTotalCorePoolSize;
    /**
     * 默认CachedThreadPool
     */
    private ExecutorService mDefaultCachedThreadPool;
    /**
     * 默认FixedThreadPool
     */
    private ExecutorService mDefaultFixedThreadPool;
    /**
     * 默认最长存活时间
     */
    private static final long DEFAULT_KEEP_ALIVE_TIME = 60;

    /**
     * 单例实例
     */
    private static volatile MAFThreadPoolExecutor mManager = null;

    /**
     * 单例MAFThreadPoolExecutor
     *
     * @return MAFThreadPoolExecutor
     */
    public static MAFThreadPoolExecutor instance() {
        // Double-checked locking. The volatile field lets the unsynchronized first read see a
        // fully built instance, and the lock makes sure only one instance is ever created.
        if (mManager == null) {
            synchronized (MAFThreadPoolExecutor.class) {
                if (mManager == null) {
                    mManager = new MAFThreadPoolExecutor();
                }
            }
        }
        return mManager;
    }


    /**
     * 私有构造函数
     */
    private MAFThreadPoolExecutor() {
        // Private, so instance() is the only way to get an object and all callers share one
        // core-thread total.
        super();
    }

    /**
     * 返回核心线程数为0、最大可容纳线程数为Integer.MAX、存活时间为1分钟、无任务等待队列、使用MAFDefaultThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @return 创建的ThreadPoolExecutor
     */
    public ExecutorService getCachedThreadPool() {
        // Builds a new pool on every call, unlike getDefaultCachedThreadPool. Its core size of 0
        // takes the early path in getThreadPool, so it never counts toward the 100 limit and never
        // returns null. The SynchronousQueue hands each task straight to a thread, creating one if
        // none is idle.
        return getThreadPool(0, Integer.MAX_VALUE,
                DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    /**
     * 返回预置的默认缓存线程池（核心线程数为0、最大可容纳线程数为Integer.MAX、存活时间为1分钟、无任务等待队列
     *
     * @return 预置的默认缓存线程池
     */
    public synchronized ExecutorService getDefaultCachedThreadPool() {
        // Created on first use under the instance lock, then the same pool is returned to every
        // caller. Shutting it down therefore affects all of them.
        if (mDefaultCachedThreadPool == null) {
            // Built directly rather than through getThreadPool, so it bypasses argument checks and
            // the core-thread total. No rejection handler is passed, so ThreadPoolExecutor's
            // default AbortPolicy applies.
            mDefaultCachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new MAFDefaultThreadFactory());
        }
        return mDefaultCachedThreadPool;
    }

    /**
     * 返回预置的默认固定大小线程池（核心线程数为DEFAULT_CORE_POOL_SIZE，
     * 无存活时间，任务队列为Integer.MAX的LinkedBlockingQueue
     *
     * @return 预置的默认固定大小线程池
     */
    public synchronized ExecutorService getDefaultFixedThreadPool() {
        if (mDefaultFixedThreadPool == null) {
            // Core and maximum are both DEFAULT_CORE_POOL_SIZE, and the LinkedBlockingQueue is
            // unbounded, so extra tasks wait rather than being rejected. No factory is passed, so
            // threads come from ThreadPoolExecutor's default factory, not MAFDefaultThreadFactory.
            // Like the cached default, it is not counted toward the 100 limit.
            mDefaultFixedThreadPool = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE,
                    DEFAULT_CORE_POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return mDefaultFixedThreadPool;
    }

    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数为传入参数，最大可容纳线程数与核心线程数相同，无存活时间、使用MAFDefaultThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param nThreads 核心线程数
     * @return 返回创建的ThreadPoolExecutor，核心线程数超过线程池最大限制时，返回null
     */
    @Nullable
    public ExecutorService getFixedThreadPool(int nThreads) {
        // nThreads counts toward the shared total. nThreads of 0 gives a maximum of 0, which fails
        // the maximumPoolSize <= 0 check and throws IllegalArgumentException.
        return getThreadPool(nThreads, nThreads, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 方便调用MAF组件的ThreadPool。线程池维护核心线程数、最大可容纳线程数、存活时间为传入参数，能够容纳任务数为传入的等待队列，使用MAFDefaultThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param componentClass     组件使用的Class
     * @param corePoolSize       核心线程池大小
     * @param maximumPoolSize    最大线程池大小
     * @param keepAliveTime      线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit               keepAliveTime时间单位
     * @param workQueue          阻塞队列，用来存储等待执行任务
     * @return 返回创建的ThreadPoolExecutor，组件包名不属于MAF或AppFactory时，返回null
     */
    public ExecutorService getMAFOnlyThreadPool(Class componentClass, int corePoolSize,
                                                      int maximumPoolSize,
                                                      long keepAliveTime,
                                                      TimeUnit unit,
                                                      BlockingQueue<Runnable> workQueue) {
        // Supplies a fresh MAFDefaultThreadFactory and AbortPolicy, then defers to the
        // eight-argument check.
        return getMAFOnlyThreadPool(componentClass, corePoolSize, maximumPoolSize, keepAliveTime, unit , workQueue,
                new MAFDefaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数、最大可容纳线程数、存活时间、任务等待队列为传入参数，使用MAFDefaultThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param corePoolSize       核心线程池大小
     * @param maximumPoolSize    最大线程池大小
     * @param keepAliveTime      线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit               keepAliveTime时间单位
     * @param workQueue          阻塞队列，用来存储等待执行任务
     * @return 返回创建的ThreadPoolExecutor，核心线程数超过线程池最大限制时，返回null
     * @throws IllegalArgumentException 如果变量corePoolSize或keepAliveTime小于零，或者如果maximumPoolSize小于或等于零，或者如果maxmumPoolSize小于corePoolSize
     * @throws NullPointerException     如果工作队列为空
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                               TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // A new MAFDefaultThreadFactory per call gives each pool its own pool number in thread
        // names.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new MAFDefaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 返回核心线程数为0、最大可容纳线程数为Integer.MAX、存活时间为1分钟、无任务等待队列、使用handler、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @return 创建的ThreadPoolExecutor
     */
    public ExecutorService getCachedThreadPool(ThreadFactory handler) {
        // Same as the no-argument version but with the caller's factory. Its zero core size keeps
        // it outside the core-thread total.
        return getThreadPool(0, Integer.MAX_VALUE,
                DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), handler);
    }

    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数为传入参数，最大可容纳线程数与核心线程数相同，无存活时间、使用传入的ThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param nThreads 核心线程数
     * @param handler  使用线程创建工厂
     * @return 返回创建的ThreadPoolExecutor，核心线程数超过线程池最大限制时，返回null
     */
    @Nullable
    public ExecutorService getFixedThreadPool(int nThreads, ThreadFactory handler) {
        // Fixed size with an unbounded queue. nThreads is charged against the shared total exactly
        // as in the one-argument version.
        return getThreadPool(nThreads, nThreads, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), handler);
    }

    /**
     * 方便调用MAF组件的ThreadPool。线程池维护核心线程数、最大可容纳线程数、存活时间为传入参数，能够容纳任务数为传入的等待队列，使用传入的ThreadFactory、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param componentClass     组件使用的Class
     * @param corePoolSize       核心线程池大小
     * @param maximumPoolSize    最大线程池大小
     * @param keepAliveTime      线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit               keepAliveTime时间单位
     * @param workQueue          阻塞队列，用来存储等待执行任务
     * @param handler            使用线程创建工厂
     * @return 组件包名不属于MAF或AppFactory时，返回null
     */
    public ExecutorService getMAFOnlyThreadPool(Class componentClass, int corePoolSize,
                                                      int maximumPoolSize,
                                                      long keepAliveTime,
                                                      TimeUnit unit,
                                                      BlockingQueue<Runnable> workQueue,
                                                      ThreadFactory handler) {
        // Keeps the caller's factory and adds an AbortPolicy.
        return getMAFOnlyThreadPool(componentClass, corePoolSize, maximumPoolSize, keepAliveTime, unit , workQueue,
                handler, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数、最大可容纳线程数、存活时间、任务等待队列为传入参数，使用用户novaThreadFactory传参、使用AbortPolicy的ThreadPoolExecutor对象
     *
     * @param corePoolSize       核心线程池大小
     * @param maximumPoolSize    最大线程池大小
     * @param keepAliveTime      线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit               keepAliveTime时间单位
     * @param workQueue          阻塞队列，用来存储等待执行任务
     * @param handler            使用线程创建工厂
     * @return 核心线程数超过线程池最大限制时，返回null
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                               TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                               ThreadFactory handler) {
        // Keeps the caller's factory and adds an AbortPolicy before the synchronized check.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                handler, new ThreadPoolExecutor.AbortPolicy());
    }


    /**
     * 方便调用MAF组件的ThreadPool
     * 返回核心线程数、最大可容纳线程数、存活时间、任务等待队列为传入参数、使用MAFDefaultThreadFactory、使用novaRejectedExecutionHandler的ThreadPoolExecutor对象
     *
     * @param componentClass 组件使用的Class
     * @param workQueue      阻塞队列，用来存储等待执行任务
     * @return 返回创建的ThreadPoolExecutor，组件包名不属于MAF或AppFactory时，返回null
     */
    public ExecutorService getMAFOnlyThreadPool(Class componentClass, int corePoolSize,
                                                      int maximumPoolSize,
                                                      long keepAliveTime,
                                                      TimeUnit unit,
                                                      BlockingQueue<Runnable> workQueue,
                                                      RejectedExecutionHandler novaRejectedExecutionHandler) {
        // Keeps the caller's rejection handler and supplies a new MAFDefaultThreadFactory.
        return getMAFOnlyThreadPool(componentClass, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new MAFDefaultThreadFactory(), novaRejectedExecutionHandler);
    }

    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数、最大可容纳线程数、存活时间、任务等待队列为传入参数、使用MAFDefaultThreadFactory、使用novaRejectedExecutionHandler的ThreadPoolExecutor对象
     *
     * @param workQueue  阻塞队列，用来存储等待执行任务
     * @return 返回创建的ThreadPoolExecutor，核心线程数超过线程池最大限制时，返回null
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                               TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                               RejectedExecutionHandler novaRejectedExecutionHandler) {
        // Keeps the caller's rejection handler and supplies a new MAFDefaultThreadFactory.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit , workQueue,
                new MAFDefaultThreadFactory(), novaRejectedExecutionHandler);
    }

    /**
     * 方便调用MAF组件的ThreadPool。线程池维护核心线程数、最大可容纳线程数、存活时间为传入参数，能够容纳任务数为传入的等待队列，使用传入的ThreadFactory、使用novaRejectedExecutionHandler的ThreadPoolExecutor对象
     *
     * @param componentClass             组件Class
     * @param corePoolSize               核心线程池大小
     * @param maximumPoolSize            最大线程池大小
     * @param keepAliveTime              线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit                       keepAliveTime时间单位
     * @param workQueue                  阻塞队列，用来存储等待执行任务
     * @param handler                  使用线程创建工厂
     * @param novaRejectedExecutionHandler 任务拒绝策略
     *
     * @return 组件包名不属于MAF或AppFactory时，返回null
     */
    public ExecutorService getMAFOnlyThreadPool(Class componentClass, int corePoolSize,
                                                 int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                 BlockingQueue<Runnable> workQueue,
                                                 ThreadFactory handler,
                                                 RejectedExecutionHandler novaRejectedExecutionHandler) {
        // Arguments are checked before the package test, so bad sizes throw even for a class that
        // would be refused. For example, core 5 with max 3 throws IllegalArgumentException.
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0) {
            throw new IllegalArgumentException();
        }
        // A null componentClass is rejected here, before its package is read.
        if ((workQueue == null) || (handler == null) || (novaRejectedExecutionHandler == null) || componentClass == null) {
            throw new NullPointerException();
        }

        boolean isComponentValid = false;
        // Takes the full package name of the caller's class, for example
        // com.nd.smartcan.frameimp.view for PageDelegateImp.
        final String componentPackageName = componentClass.getPackage().getName();
        // Substring matching means com.nd.smartcan.frameimp.view passes because it contains
        // com.nd.smartcan.frame. Any package containing one of these strings anywhere is accepted.
        if (componentPackageName.contains(PACKAGE_NAME_MAF_DATACOLLECTION) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_DATATRANSFER) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_CORE) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_DATALAYER) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_FRAME) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_NETWORK) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_UI) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_UTILS) ||
                componentPackageName.contains(PACKAGE_NAME_MAF_THREAD) ||
                componentPackageName.contains(PACKAGE_NAME_APF)) {
            isComponentValid = true;
        }

        // A refused caller gets null, not an exception, so callers must check the result.
        if (!isComponentValid) {
            return null;
        }

        // This path is not synchronized and does not add to mTotalCorePoolSize, so pools built
        // here are outside the 100 core-thread limit.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler, novaRejectedExecutionHandler);
    }


    /**
     * 方便调用MAFThreadPool
     * 返回核心线程数、最大可容纳线程数、存活时间、任务等待队列为传入参数，使用用户novaThreadFactory传参、使用novaRejectedExecutionHandler的ThreadPoolExecutor对象
     *
     * @param corePoolSize             核心线程池大小
     * @param maximumPoolSize          最大线程池大小
     * @param keepAliveTime            线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
     * @param unit                     keepAliveTime时间单位
     * @param workQueue                阻塞队列，用来存储等待执行任务
     * @param handler                  使用线程创建工厂
     * @param novaRejectedExecutionHandler 任务拒绝策略
     *
     * @return 核心线程数超过线程池最大限制时，返回null
     */
    @Nullable
    public synchronized ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                               TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                               ThreadFactory handler,
                                               RejectedExecutionHandler novaRejectedExecutionHandler) {
        // Validation comes first, so an invalid request throws without consuming any of the shared
        // total.
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0) {
            throw new IllegalArgumentException();
        }
        // Here componentClass plays no part. Only the queue, factory and handler must be non-null.
        if ((workQueue == null) || (handler == null) || (novaRejectedExecutionHandler == null)) {
            throw new NullPointerException();
        }

        // A zero core size costs nothing against the total, so cached-style pools are always
        // created.
        if (corePoolSize == 0) {
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler, novaRejectedExecutionHandler);
        }

        // The method is synchronized, so the check and the add happen as one step. For example,
        // with 98 already used, a request for 2 reaches exactly 100 and succeeds, while a request
        // for 3 would make 101 and is refused.
        if (mTotalCorePoolSize + corePoolSize <= DEFAULT_TOTAL_CORE_POOL_SIZE) {
            // The total only grows. Nothing in this class subtracts from it, so shutting a pool
            // down does not free its share for later requests.
            mTotalCorePoolSize += corePoolSize;
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler, novaRejectedExecutionHandler);
        } else {
            Log.w(TAG, "总核心线程数已达到上限，不再创建新的线程池对象");
            // Refusal is logged and signalled by null, matching the @Nullable on the public
            // overloads.
            return null;
        }
    }

    /**
     * 自定义ThreadFactory：获取或创建线程池单个线程时使用
     */
    private static class MAFDefaultThreadFactory implements ThreadFactory {

        /**
         * Static, so it is shared by every factory instance. Each new factory takes the next
         * number, and threads from different pools get different names.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        /**
         * Per factory, so numbering restarts at 1 for each pool.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        MAFDefaultThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            // When a SecurityManager is installed, threads go into the group it names. Otherwise
            // they join the group of the thread that created this factory.
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Produces names like maf-pool-3-thread-1, maf-pool-3-thread-2 for the third factory
            // created.
            namePrefix = "maf-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means the platform default stack size.
            Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new Thread inherits daemon status from the thread that creates it. Clearing it
            // makes pool threads non-daemon whoever triggers their creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            // Priority is also inherited from the creating thread, so it is reset to normal for
            // uniform scheduling.
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
