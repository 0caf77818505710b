package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * Sends four log levels to a replaceable ILog sink once setIlog has installed one, and to the
 * default Logger otherwise. Passing null to setIlog restores the Logger fallback. The sink is
 * static, so one setting applies to every caller in the process.
 */
public final class LogHandler {
    private static ILog mILog = null;

    private LogHandler(){}

    public static void d(String tag, String message) {
        if (null != mILog) {
            mILog.d(tag, message);
        }
        else {
            Logger.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (null != mILog) {
            mILog.e(tag, message);
        }
        else {
            Logger.e(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (null != mILog) {
            mILog.i(tag, message);
        }
        else {
            Logger.i(tag, message);
        }
    }

    public static void setIlog(ILog iLog) {
        LogHandler.mILog = iLog;
    }

    public static void w(String tag, String message) {
        if (null != mILog) {
            mILog.w(tag, message);
        }
        else {
            Logger.w(tag, message);
        }
    }
}
