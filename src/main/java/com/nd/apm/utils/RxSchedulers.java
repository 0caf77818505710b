/*
 * Lazily builds two shared executors for background work and wraps each one as an RxJava
 * Scheduler: a fixed pool of three threads and a single-thread executor. Each scheduler getter
 * first makes sure its executor exists and then wraps that same instance. Work submitted through
 * the executor and through the matching scheduler therefore runs on the same threads. Both thread
 * factories give every thread one fixed name and maximum priority.
 */
package com.nd.apm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class RxSchedulers {

    private static ExecutorService multiExecutorService;
    private static ExecutorService singleExecutorService;
    private static Scheduler multiScheduler;
    private static Scheduler singleScheduler;

    public static ExecutorService getMultiExecutorService() {
        if (multiExecutorService == null) {
            // Three worker threads are used. Extra tasks wait in the pool's unbounded queue until
            // a worker is free.
            multiExecutorService = Executors.newFixedThreadPool(3,
                                                                new WorkThreadFactory());
        }
        return multiExecutorService;
    }

    public static Scheduler getMultiSchedulers() {
        if (multiScheduler == null) {
            // This call is made only to fill multiExecutorService, which the next line reads
            // directly; without it Schedulers.from would get null on first use.
            getMultiExecutorService();
            multiScheduler = Schedulers.from(multiExecutorService);
        }
        return multiScheduler;
    }

    public static ExecutorService getSingleExecutorService() {
        if (singleExecutorService == null) {
            // One thread, so tasks run one at a time in the order they are submitted.
            singleExecutorService = Executors.newSingleThreadExecutor(new UploadThreadFactory());
        }
        return singleExecutorService;
    }

    public static Scheduler getSingleSchedulers() {
        if (singleScheduler == null) {
            getSingleExecutorService();
            singleScheduler = Schedulers.from(singleExecutorService);
        }
        return singleScheduler;
    }

    final static class WorkThreadFactory implements ThreadFactory {

        private final String threadName;

        WorkThreadFactory() {
            threadName = "pluto-apm-multi";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Every thread from this factory gets the same name, so pool threads cannot be told
            // apart by name alone.
            Thread thread = new Thread(r, threadName);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }

    final static class UploadThreadFactory implements ThreadFactory {

        private final String threadName;

        UploadThreadFactory() {
            threadName = "pluto-apm-single";
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, threadName);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }
}
