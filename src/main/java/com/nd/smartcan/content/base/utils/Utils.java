/*
 * Shared helpers for the content-service client: a registry of service names, URL encoding and
 * query building, retry decisions for failed HTTP requests, and the temp-file directory.
 */
package com.nd.smartcan.content.base.utils;

import android.content.Context;

import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.smartcan.frame.exception.DaoException;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 内容服务客户端的通用工具
 */
public final class Utils {
    /** 走全局地址（ContentGlobalUrl）取主机的服务名 */
    public static final Set<String> serviceNameSet = new HashSet<String>();

    private Utils() {
    }

    public static void addServiceNameSet(String serviceName) {
        // Nulls are ignored and duplicates collapse in the set.
        if (serviceName != null) {
            serviceNameSet.add(serviceName);
        }
    }

    /** UTF-8 编码，空格编码为 %20 */
    public static String urlEncode(String value) throws DaoException {
        if (value == null) {
            return "";
        }
        try {
            // A literal '+' is already encoded as %2B, so the replace only affects spaces: "a b+c"
            // becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new DaoException(0, e.getMessage());
        }
    }

    /** 在地址后追加查询参数，值做 URL 编码，空值跳过 */
    public static String buildUrl(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sep != 0) {
                sb.append(sep);
            }
            sep = '&';
            try {
                sb.append(entry.getKey()).append('=').append(urlEncode(entry.getValue().toString()));
            } catch (DaoException e) {
                // If encoding fails, the raw value is appended.
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /** 请求超时、限流和服务端错误可以重试 */
    public static boolean canRetryForHttpstatus(int statusCode) {
        // For example, 408 and 503 can be retried, but 404 cannot.
        return statusCode == 408 || statusCode == 429 || statusCode >= 500;
    }

    /** 没有响应（网络错误）或响应状态可重试时重试 */
    public static boolean canRetryRequest(PerformException exception) {
        HttpResponse response = exception.getResponse();
        // A missing response or status line counts as a network failure and is retried.
        return response == null || response.getStatusLine() == null
                || canRetryForHttpstatus(response.getStatusLine().getStatusCode());
    }

    /** 临时文件目录，以 "/" 结尾 */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache can be unavailable, in which case the internal cache is used; the
        // trailing separator lets callers append a file name directly.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
