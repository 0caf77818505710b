/*
 * Carries one database request from a calling thread to a handler thread and brings its outcome
 * back. The caller fills the parameter map, hands the payload to a handler, and waits in await.
 * The handler runs its work through execute, which stores the value or exception and counts the
 * one-shot latch down. Because countDown happens-before await returns, the caller sees mResult and
 * mException as written on the other thread once the latch opens.
 */
package com.nd.uc.account.internal.database.handler;

import androidx.annotation.NonNull;

import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Action1;

public final class DbPayload<R> {
    private static final String TAG = "DbPayload";
    /**
     * Milliseconds, so 60,000 is one minute.
     */
    private static final int TIMEOUT = 60 * 1000;
    final Map<String, Object> mParam;
    /**
     * Count of one, so the first countDown releases the waiter and any later call has no effect.
     */
    final CountDownLatch mCountDownLatch;

    Exception mException = null;
    R mResult;
    private final String mLogPrefix;

    private DbPayload(CountDownLatch countDownLatch, Map<String, Object> param, String logPrefix) {
        mCountDownLatch = countDownLatch;
        mParam = param;
        mLogPrefix = logPrefix;
    }

    public static void await(DbPayload payload) {
        try {
            // Waits at most 60 s. On timeout or interrupt the cause is recorded as the exception,
            // and an interrupt is re-asserted on the calling thread.
            if (!payload.mCountDownLatch.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
                payload.mException = new TimeoutException("database call timed out after " + TIMEOUT + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            payload.mException = e;
        }
    }

    @NonNull
    public static <T> DbPayload<T> createPayload(String logPrefix) {
        Map<String, Object> param = new HashMap<>();
        return new DbPayload<>(new CountDownLatch(1), param, logPrefix);
    }

    @SuppressWarnings("unchecked")
    static <T> T getKey(Map<String, Object> param, String key) {
        // Unchecked: the caller's target type decides T, so a mismatch fails with
        // ClassCastException where the value is assigned.
        return (T) param.get(key);
    }

    public void execute(final Callable<R> callable) {
        // With no scheduler, fromCallable runs the callable synchronously on the thread calling
        // execute, so the outcome is stored and the latch released before execute returns.
        Observable.fromCallable(callable).subscribe(new Action1<R>() {
            @Override
            public void call(R r) {
                mResult = r;
                mCountDownLatch.countDown();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.d(TAG, "end    异常：" + throwable.getMessage());
                // An Error is not recorded yet still releases the latch, so the waiter then sees
                // neither an exception nor a result.
                if (throwable instanceof Exception) {
                    mException = (Exception) throwable;
                }
                mCountDownLatch.countDown();
            }
        });
    }

    public Exception getException() {
        return mException;
    }

    public String getLog() {
        String log;

        try {
            // If JSON conversion fails the log starts empty, leaving only the exception part when
            // there is one.
            log = "call from [" + this.mLogPrefix + "], with param: " + JsonUtil.map2jsonStr(mParam);
        } catch (IOException e) {
            e.printStackTrace();
            log = "";
        }

        if (this.mException != null) {
            log = log + ", throw an exception with message: ";
            log = log + this.mException.getMessage();
        }

        return log;
    }

    public R getResult() {
        return mResult;
    }

    public void put(String key, Object value) {
        mParam.put(key, value);
    }
}
