// Stand-in for NetEase's ALog logger (com.netease.yunxin.kit:alog), which the registry doesn't serve:
// it writes to android.util.Log with the same levels.
package com.netease.yunxin.kit.alog;

import android.util.Log;

public final class ALog {
    private ALog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
