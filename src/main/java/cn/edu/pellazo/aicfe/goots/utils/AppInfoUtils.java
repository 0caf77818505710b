package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

/** The version name for the callers that name this class; the work is AppUtil's. */
public class AppInfoUtils {

    public static String getVersionName(Context context) {
        return AppUtil.getVersionName(context);
    }
}
