package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

/** Network state for the callers that name this class; the work is NetworkUtils2's. */
public class NetUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }
}
