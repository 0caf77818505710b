/*
 * Debug lines go straight to logcat, while warnings and errors go to the ILogger held by
 * DataTransferImpl, falling back to logcat when none is set.
 */
package com.nd.smartcan.datatransfer.utils;

import android.util.Log;

import com.nd.smartcan.datatransfer.DataTransferImpl;
import com.nd.smartcan.datatransfer.outerInterface.ILogger;

/**
 * datatransfer 的日志：警告与错误交给 DataTransferImpl 上设置的 ILogger
 */
public final class L {
    private static final String TAG = "DataTransfer";

    private L() {
    }

    public static void d(String message, Object... args) {
        // Formatting happens only when arguments are given, so a message containing % with no
        // arguments is logged as is.
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        // The logger is looked up on every call, so one set later takes effect at once.
        ILogger logger = DataTransferImpl.getInstance().getLogger();
        if (logger != null) {
            logger.w(tag, message);
        } else {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        ILogger logger = DataTransferImpl.getInstance().getLogger();
        if (logger != null) {
            logger.e(tag, message);
        } else {
            Log.e(tag, String.valueOf(message));
        }
    }
}
