/*
 * Writes each level to the matching android.util.Log call: trace goes to verbose, then debug,
 * info, warn and error.
 */
package com.nd.smartcan.frame.log;

import android.util.Log;

/**
 * 默认日志输出：写到 logcat
 */
public class DefaultLogger implements ILogger {
    @Override
    public void trace(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
