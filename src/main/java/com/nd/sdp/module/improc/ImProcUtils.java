/*
 * Tells whether the running process is a given named process of the app, by finding the current
 * pid among the running app processes. isCurProcBelongToIMSecondProc passes the ":coreService"
 * suffix to checkCurProcName. That method gets the name from getCurrentProcessName, which scans
 * the list from getProcessName. When the lookup finds no name, the check returns false instead of
 * failing.
 */
package com.nd.sdp.module.improc;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;

public class ImProcUtils {

    public static final String ProcName = ":coreService";

    public static boolean checkCurProcName(@NonNull Context paramContext,
                                           @NonNull String procName){
        // An empty target name never matches, so the process list is not queried for it.
        if(TextUtils.isEmpty(procName)){
            return false;
        }
        String curProcName = getCurrentProcessName(paramContext.getApplicationContext());
        if(TextUtils.isEmpty(curProcName)){
            return false;
        }
        // Matches when procName ends the process name, e.g. "com.app:coreService" with
        // ":coreService". Any process name ending in "_startalone" also matches, whatever procName
        // is.
        return curProcName.lastIndexOf(procName) == curProcName.length()-procName.length() || curProcName.endsWith("_startalone");
    }

    public static String getCurrentProcessName(@NonNull Context paramContext) {
        if (paramContext == null) {
            return null;
        }
        // The application context is used for the lookup. The name is logged on every call,
        // including a null result.
        String ret = getProcessName(paramContext.getApplicationContext(), android.os.Process.myPid());
        Log.i("ImProcUtils", "current process name is " + ret);
        return ret;
    }
    /**
     * Returns the name of the first entry whose pid equals paramInt. Returns null when the list is
     * null or empty, or when no entry has that pid.
     */
    @Nullable
    private static String getProcessName(Context paramContext, int paramInt) {
        List localList = ProcessManager.getRunningAppProcessInfo(paramContext);
        if ((localList == null) || (localList.isEmpty())) {
            return null;
        }
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) localIterator.next();
            Log.i("ImProcUtils", "process name:" + localRunningAppProcessInfo.processName);
            if (localRunningAppProcessInfo.pid == paramInt) {
                return localRunningAppProcessInfo.processName;
            }
        }
        return null;
    }

    public static boolean isCurProcBelongToIMSecondProc(@NonNull Context paramContext) {
        return checkCurProcName(paramContext, ProcName);
    }
}
