/*
 * Counts server errors for one request id and, once the count reaches the allowed limit, opens a
 * time window during which isDegrade reports true. DegradeWrapper calls upgradeErrorCount after a
 * 5xx failure and reset after a success. The error count and the trigger time are shared state,
 * and both of those methods change them under this object's lock.
 */
package com.nd.uc.account.internal.net.degrade;

import com.nd.uc.account.internal.util.Logger;

import java.util.Date;

public class DegradeHandler {

    private static final String TAG = DegradeHandler.class.getSimpleName();
    private int mAllowErrorCount;
    private int mErrorCount;
    private long mIntervalTime;
    private long mStartDegradeTime;

    DegradeHandler(int allowErrorCount, long intervalTime) {
        this.mAllowErrorCount = allowErrorCount;
        // The interval arrives in seconds and is stored in milliseconds to match
        // System.currentTimeMillis; for example, 60 becomes 60000.
        this.mIntervalTime = intervalTime * 1000;
    }

    private boolean isDegradeTime() {
        long offset = System.currentTimeMillis() - mStartDegradeTime;
        // True only when the current time is strictly after the trigger time and less than one
        // interval past it. After reset the start is 0, so the offset is the whole epoch time and
        // stays outside any realistic interval.
        return offset < mIntervalTime && offset > 0;
    }

    public boolean isDegrade() {
        return isDegradeTime();
    }

    synchronized void reset() {
        mErrorCount = 0;
        mStartDegradeTime = 0;
    }

    void upgradeErrorCount() {
        Logger.d(TAG, "接口5xx错误");
        synchronized (this) {
            if (isDegradeTime()) {
                Logger.d(TAG, "当前正在降级，错误次数不增加");
                return;
            }
            mErrorCount++;
            Logger.d(TAG, "错误次数+1，当前错误次数：" + mErrorCount + ", 允许最大错误次数：" + mAllowErrorCount);
            // Example with a limit of 3: the third error sets the start time, and errors inside
            // the window are not counted. After the window passes the count is still 3, so the
            // next error re-triggers at once.
            if (mErrorCount >= mAllowErrorCount) {
                //触发
                mStartDegradeTime = System.currentTimeMillis();
                Logger.d(TAG, "错误次数达到上限，触发降级。触发时间点：" + new Date(mStartDegradeTime) );
            }
        }
    }
}
