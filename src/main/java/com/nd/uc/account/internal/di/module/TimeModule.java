/*
 * Provides the @FixedTime long, an estimate of the server clock. OtherManager is asked for server
 * time once, and the value is then advanced with the device's monotonic elapsed clock. mGap and
 * mPrepared are shared between calls, and the synchronized provider keeps them consistent across
 * threads.
 */
package com.nd.uc.account.internal.di.module;

import android.os.SystemClock;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.util.Logger;

import dagger.Provides;

import javax.inject.Qualifier;

/**
 * 修复服务器时间模块
 */
@dagger.Module
public class TimeModule {
    private static final String TAG = "TimeModule";

    /**
     * Server time minus elapsedRealtime at sync. For example, server 1,000,000 at elapsed 200
     * gives 999,800, so elapsed 500 later yields 1,000,300.
     */
    private long mGap;

    private boolean mPrepared;

    @Provides
    @FixedTime
    synchronized long getFixedTime(final OtherManager otherManager) {
        if (this.mPrepared) {
            return SystemClock.elapsedRealtime() + this.mGap;
        }

        try {
            final long time = otherManager.getServerTime();
            this.mGap = time - SystemClock.elapsedRealtime();
            this.mPrepared = true;
            return time;
        } catch (NdUcSdkException e) {
            Logger.w(TAG, e.getMessage());
            // mPrepared stays false here, so the next call asks the server again.
            return System.currentTimeMillis();
        }
    }

    @Qualifier
    public @interface FixedTime {
    }
}
