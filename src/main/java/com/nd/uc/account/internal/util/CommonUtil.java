package com.nd.uc.account.internal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Small checks shared by the SDK.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Whether the host app is a debuggable build.
     */
    public static boolean isApkInDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether an HTTP status code is a server error (500-599).
     */
    public static boolean is5xx(int code) {
        return code >= 500 && code < 600;
    }
}
