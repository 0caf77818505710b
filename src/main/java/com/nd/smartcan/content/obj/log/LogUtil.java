package com.nd.smartcan.content.obj.log;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 内容服务请求失败的日志
 */
public final class LogUtil {
    private static final String TAG = "CsLog";

    private LogUtil() {
    }

    public static void sendErrorLog(String type, String url, Object data, Object headers, Object response,
                                    int retryCount, String code, String result, String stack) {
        Logger.w(TAG, "type=" + type + " url=" + url + " data=" + data + " headers=" + headers
                + " response=" + response + " retry=" + retryCount + " code=" + code + " result=" + result
                + "\n" + stack);
    }

    public static void sendErrorLog(String type, String url, Object data, Object headers, Object response,
                                    int errorCode, String result, String stack, Object extra1, Object extra2,
                                    Object extra3) {
        Logger.w(TAG, "type=" + type + " url=" + url + " data=" + data + " headers=" + headers
                + " response=" + response + " code=" + errorCode + " result=" + result
                + "\n" + stack);
    }
}
