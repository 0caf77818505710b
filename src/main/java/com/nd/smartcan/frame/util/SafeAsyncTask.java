/*
 * Runs call() on an executor and delivers the outcome through a main-looper Handler. By default
 * the executor is a cached thread pool shared by every instance. execute wraps call() in a
 * FutureTask. Its result or exception is posted as a Runnable to onSuccess or onException. cancel
 * works on the latest FutureTask, and a cancelled task posts nothing further.
 */
package com.nd.smartcan.frame.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 在线程池里执行 call()，在主线程回调 onSuccess / onException
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Swapping it through executor() affects only later execute() calls.
     */
    private Executor mExecutor = DEFAULT_EXECUTOR;
    private FutureTask<Void> mFuture;

    public SafeAsyncTask<T> executor(Executor executor) {
        mExecutor = executor;
        return this;
    }

    public void execute() {
        // Each execute() replaces mFuture, so cancel reaches only the most recent run.
        mFuture = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    final T result = SafeAsyncTask.this.call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // An exception thrown by onSuccess is handed to onException on the
                            // same main-thread pass.
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
                return null;
            }
        });
        mExecutor.execute(mFuture);
    }

    /**
     * False when execute() has not run yet.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    private void post(Runnable r) {
        // Cancellation is checked only at post time; a Runnable already posted still runs.
        if (mFuture != null && mFuture.isCancelled()) {
            return;
        }
        MAIN_HANDLER.post(r);
    }

    /**
     * Both hooks do nothing by default; subclasses override the ones they need.
     */
    protected void onSuccess(T t) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
    }
}
