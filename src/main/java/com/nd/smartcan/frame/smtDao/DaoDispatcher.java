/*
 * Schedules calls for the client. Async calls run on a pool that is created on first use, at most
 * five at a time, and any extras wait in a ready queue until a running call finishes. Sync calls
 * are only tracked so that they can be cancelled. Every queue change happens under the
 * dispatcher's monitor. Each call registered through enqueue or executed must later be passed
 * exactly once to the matching finished overload.
 */
package com.nd.smartcan.frame.smtDao;

import androidx.annotation.Nullable;

import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * 调度池，维护一个根据需求会增长和减少的线程池，该线程池会不间断被使用，当有请求到来时用于同步/异步执行请求调用。
 */
public final class DaoDispatcher {
    //最大同时运行的异步请求数量
    private static final int MAX_REQUESTS = 5;

    //延迟队列（执行时，会移动到运行队列）
    private final Deque<DaoRealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();
    //运行中的异步请求队列
    private final Deque<DaoRealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    //运行中的同步请求队列
    private final Deque<DaoRealCall> runningSyncCalls = new ArrayDeque<>();

    @Nullable
    private ExecutorService executorService;

    public DaoDispatcher() {
    }

    /**
     * Runs only from finished, which already holds the lock. It moves ready calls into the running
     * set and starts them until five are running.
     */
    private void promoteCalls() {
        if (runningAsyncCalls.size() >= MAX_REQUESTS) return; // 如果运行队列已满，则返回
        if (readyAsyncCalls.isEmpty()) return; // 如果延迟队列为空，则返回

        do {
            DaoRealCall.AsyncCall call = readyAsyncCalls.poll();
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } while (runningAsyncCalls.size() < MAX_REQUESTS);
    }

    /**
     * Only flags each call as cancelled. The calls stay in their queues until they report
     * finished.
     */
    public synchronized void cancelAll() {
        for (DaoRealCall.AsyncCall call : readyAsyncCalls) {
            call.get().cancel();
        }

        for (DaoRealCall.AsyncCall call : runningAsyncCalls) {
            call.get().cancel();
        }

        for (DaoRealCall call : runningSyncCalls) {
            call.cancel();
        }
    }

    synchronized void enqueue(DaoRealCall.AsyncCall call) {
        if (runningAsyncCalls.size() < MAX_REQUESTS) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    synchronized void executed(DaoRealCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * The pool has core size 0, no practical thread cap, a 60-second keep-alive and a
     * SynchronousQueue hand-off. So the five-call limit above, not the pool, is what bounds async
     * concurrency.
     */
    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(getClass(), 0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), DaoUtils.threadFactory("Dao Dispatcher", false));
        }
        return executorService;
    }

    void finished(DaoRealCall.AsyncCall call) {
        finished(runningAsyncCalls, call, true);
    }

    void finished(DaoRealCall call) {
        finished(runningSyncCalls, call, false);
    }

    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            // A call that is missing from its queue means finished ran twice or without
            // registration, so this fails fast. Only async completions promote waiting calls,
            // since only they free a slot.
            if (!calls.remove(call)) throw new AssertionError("DaoCall wasn't in-flight!");
            if (promoteCalls) promoteCalls();
        }
    }
}
