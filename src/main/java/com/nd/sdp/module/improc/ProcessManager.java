/*
 * Lists the running app processes that ActivityManager reports for the given context.
 */
package com.nd.sdp.module.improc;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 本应用的运行中进程
 */
final class ProcessManager {

    private ProcessManager() {
    }

    static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the system service cannot be obtained, instead of throwing.
        return am == null ? null : am.getRunningAppProcesses();
    }
}
