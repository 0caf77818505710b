/*
 * Reads the active network from ConnectivityManager to report connection and Wi-Fi state, and
 * appends URL-encoded query parameters to a URL.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Network state from ConnectivityManager, and URLs with query parameters. */
public class NetworkUtils2 {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give null, which both checks below
        // treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** url with the params appended as an encoded query ("?" or "&" as the url needs). */
    public static String buildUrlWithParams(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Example: "a?x=1" with {k: "v w"} gives "a?x=1&k=v+w", and "a" gives "a?k=v+w"; only the
        // first parameter can get '?'.
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, ?> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null". Parameters follow the map's
            // iteration order.
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unencoded fallback is not expected
            // to run.
            return s;
        }
    }
}
