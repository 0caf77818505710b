/*
 * Writes APM messages through Logger under one fixed tag: info level for log and error level for
 * error.
 */
package com.nd.apm;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * APM 自身的日志
 */
public final class MafLog {

    private static final String TAG = "PlutoApm";

    private MafLog() {
    }

    public static void log(String msg) {
        Logger.i(TAG, msg);
    }

    public static void error(String msg) {
        Logger.e(TAG, msg);
    }
}
