package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

/** Network state for the callers that name this class; the work is NetworkUtils2's. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils2.isWifi(context);
    }
}
