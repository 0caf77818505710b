/*
 * Static gateway that sends exception reports to one IExceptionReporter set through
 * setIExceptionReporter; until it is set, each report is only logged as a warning and reported as
 * not sent.
 */
package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

/**
 * Description :日志上报工具类，使用前需要设置上报接口实现
 */
public final class UploadExceptionUtils {
    private static final String TAG = "UploadExceptionUtils";

    private static IExceptionReporter exceptionReporter;

    private UploadExceptionUtils() {
    }

    public static void setIExceptionReporter(IExceptionReporter reporter) {
        exceptionReporter = reporter;
    }

    /**
     * Returns the reporter's own result, or false with a warning log when no reporter has been
     * set.
     */
    public static boolean uploadException(String exceptionDomain, String exceptionCode,
                                          String exceptionInfo, Exception ex, String stackTraceInfo,
                                          String deviceInfo, Map<String, Object> bodyExtras) {
        if (exceptionReporter == null) {
            Logger.w(TAG, "IExceptionReporter is null");
            return false;
        }

        return exceptionReporter.reportException(exceptionDomain, exceptionCode, exceptionInfo,
                ex, stackTraceInfo, deviceInfo, bodyExtras);
    }
}
