package cn.edu.pellazo.aicfe.goots.utils;

import android.net.Uri;

import com.nd.smartcan.core.security.SecurityDelegate;

import java.util.Map;

/**
 * Hand-built requests of the Q&A and recommend screens: the URL with its query, and the MAC
 * Authorization header of the signed-in user for it. method: 0 GET, 1 POST, 2 PUT, 3 DELETE
 * (the SDK's request method numbers).
 */
public class RequestSigner {

    public static String buildUrl(String url, Map<String, ?> params) {
        return NetworkUtils2.buildUrlWithParams(url, params);
    }

    public static String sign(String url, Map<String, ?> params) {
        return buildUrl(url, params);
    }

    /** The Authorization value for method on url; "" when no user is signed in. */
    public static String sign(String url, int method) {
        Uri uri = Uri.parse(url);
        String resource = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            resource += "?" + uri.getEncodedQuery();
        }
        String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        return SecurityDelegate.getInstance().calculateMACContent(method, host, resource, false);
    }

    public static String sign(String url) {
        return sign(url, 0);
    }
}
