/*
 * Wraps android.util.Log at five levels and skips any call whose message is null or empty, so
 * callers can pass e.getMessage() without checking it first.
 */
package com.nd.uc.account.internal.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.w(tag, msg);
    }
}
