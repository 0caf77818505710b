/*
 * Filters write by priority; since every level method of the parent calls write, the d, i and v
 * methods are dropped as well.
 */
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/**
 * 发布版策略：只输出 WARN 及以上级别
 */
public class LoggerStrategyRelease extends LoggerStrategyDefault {

    @Override
    public void write(int priority, String tag, String content) {
        if (priority >= Log.WARN) {
            super.write(priority, tag, content);
        }
    }
}
