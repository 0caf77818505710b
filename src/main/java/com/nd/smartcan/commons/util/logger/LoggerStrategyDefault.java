/*
 * Routes each level method to write with the matching android.util.Log priority, and write prints
 * to logcat. Because every level goes through write, a subclass can filter all output by
 * overriding write alone.
 */
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/**
 * 默认策略：全部级别输出到 logcat
 */
public class LoggerStrategyDefault implements ILoggerStrategy {

    @Override
    public void d(String tag, String content) {
        write(Log.DEBUG, tag, content);
    }

    @Override
    public void e(String tag, String content) {
        write(Log.ERROR, tag, content);
    }

    @Override
    public void i(String tag, String content) {
        write(Log.INFO, tag, content);
    }

    @Override
    public void v(String tag, String content) {
        write(Log.VERBOSE, tag, content);
    }

    @Override
    public void w(String tag, String content) {
        write(Log.WARN, tag, content);
    }

    @Override
    public void write(int priority, String tag, String content) {
        // Null tag or content is replaced with an empty string, so null never reaches Log.println.
        Log.println(priority, tag == null ? "" : tag, content == null ? "" : content);
    }
}
