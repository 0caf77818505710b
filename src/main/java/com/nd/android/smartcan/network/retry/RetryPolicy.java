/*
 * Counts retries for one request. The caller invokes retry after each failure; it sleeps and
 * returns while retries remain and rethrows the failure once they are used up.
 */
package com.nd.android.smartcan.network.retry;

import com.nd.android.smartcan.network.exception.PerformException;

/**
 * 重试策略：最多重试 maxNumRetries 次，每次重试前等待 retryWaitTime 毫秒
 */
public class RetryPolicy implements Cloneable {

    /** 不重试 */
    public static final RetryPolicy NONE = new RetryPolicy(0, 0);

    private int mRetryWaitTime;
    private int mMaxNumRetries;
    /**
     * Increases with each retry and is never reset, so one instance serves one request.
     */
    private int mCurrentRetryCount;

    public RetryPolicy(int retryWaitTime, int maxNumRetries) {
        mRetryWaitTime = retryWaitTime;
        mMaxNumRetries = maxNumRetries;
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }

    public void setMaxNumRetries(int maxNumRetries) {
        mMaxNumRetries = maxNumRetries;
    }

    public int getRetryWaitTime() {
        return mRetryWaitTime;
    }

    public void setRetryWaitTime(int retryWaitTime) {
        mRetryWaitTime = retryWaitTime;
    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * 还能重试时等待后返回，否则抛出 error
     */
    public void retry(PerformException error) throws PerformException {
        // With maxNumRetries 2, the first two calls wait and return and the third throws. With 0,
        // as in NONE, the first call throws and the count never changes.
        if (mCurrentRetryCount >= mMaxNumRetries) {
            throw error;
        }
        mCurrentRetryCount++;
        if (mRetryWaitTime > 0) {
            try {
                Thread.sleep(mRetryWaitTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with the original error instead of
                // retrying.
                Thread.currentThread().interrupt();
                throw error;
            }
        }
    }

    @Override
    public RetryPolicy clone() {
        // The copy keeps the wait time and the limit but starts at zero retries, which gives each
        // request a fresh counter.
        return new RetryPolicy(mRetryWaitTime, mMaxNumRetries);
    }
}
