/*
 * Starts uploads of stored exceptions and forwards immediate uploads to ExceptionReporterUtils.
 * startUploadService first hands the executor to ExceptionReporterUtils, so later stores run on
 * it, and then starts one upload. Called on the main thread, that upload is moved onto the
 * executor. Each upload needs the global context from ContextProvider and is skipped without it.
 */
package com.nd.android.exception;

import android.content.Context;
import android.os.Looper;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 异常上传类
 */
public class ExceptionUploader {

    public static void startUploadService(Executor executor) {
        ExceptionReporterUtils.setExecutor(executor);
        uploadException(executor);
    }

    private static final String TAG = "ExceptionUploader";

    /**
     * 使用全局context上传异常
     */
    private static void upload() {
        if (ContextProvider.hasContext()) {
            ExceptionReporterUtils.uploadWithNetwork(ContextProvider.getContext());
        }
    }

    /**
     * 上传异常，内部自动判断在主线程还是在子线程
     *
     * @param executor 线程池，用于子线程上传。若在子线程调用，该参数可为null
     */
    private static void uploadException(Executor executor) {
        // On the main thread the upload is posted to the executor, and with no executor it is
        // skipped and only logged. On any other thread it runs synchronously in the caller.
        if (Looper.getMainLooper() == Looper.myLooper()) {// 主线程
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                });
            } else {
                Logger.e(TAG, "uploadException: executor is null");
            }
        } else {// 子线程
            upload();
        }
    }

    /**
     * 立即上传异常
     */
    public static void uploadImmediate(String level, String loggerName, String errorCode, String traceId,
                                       String msg, String exceptionStack, Map<String, Object> extra) {
        // Uses ContextProvider's global context; without one the report is dropped with only a
        // verbose log.
        if (ContextProvider.hasContext()) {
            ExceptionReporterUtils.uploadWithImmediate(ContextProvider.getContext(), level, loggerName, errorCode, traceId, msg, exceptionStack, extra);
        } else {
            Logger.v(TAG, "uploadImmediate context is null");
        }
    }

    public static void uploadImmediate(Context context, String level, String loggerName, String errorCode, String traceId,
                                       String msg, String exceptionStack, Map<String, Object> extra) {
        if (context != null) {
            // The application context of the given context, not the context itself, is passed on
            // to the report.
            ExceptionReporterUtils.uploadWithImmediate(context.getApplicationContext(), level, loggerName, errorCode, traceId, msg, exceptionStack, extra);
        } else {
            Logger.v(TAG, "uploadImmediate context is null");
        }
    }
}
