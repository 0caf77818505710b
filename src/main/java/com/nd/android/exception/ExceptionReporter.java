/*
 * Builds BusinessException records and hands them to ExceptionReporterUtils. init must run first
 * so that the global Context and upload host are set. After that, each reportException call stores
 * a record only when canStore accepts it.
 */
package com.nd.android.exception;

import android.content.Context;

import java.util.Map;

/**
 * 异常上报入口：先经 ExceptionReporterUtils.canStore 限流，再存入本地库，由 ExceptionUploader 上传
 */
public final class ExceptionReporter {

    private ExceptionReporter() {
    }

    /**
     * 初始化异常服务：设置全局 Context 与日志上传地址（其下的 /v1/json_logs）
     */
    public static void init(Context context, String uploadHost) {
        ContextProvider.setContext(context);
        ExceptionReporterUtils.setUploadHost(uploadHost);
    }

    public static boolean reportException(BusinessException exception) {
        // Returns false without storing when canStore refuses; true means the record was passed on
        // for storage.
        if (!ExceptionReporterUtils.canStore(exception)) {
            return false;
        }
        // Uses the Context set by init, which is null if init has not run.
        ExceptionReporterUtils.storeException(ContextProvider.getContext(), exception);
        return true;
    }

    public static boolean reportException(String logger, String errorCode, String msg, Throwable th, ExcLevel level,
                                          String traceId, Map<String, Object> extras) {
        BusinessException exception = new BusinessException(logger, errorCode, msg);
        // A null level is ignored by setLevel and leaves WARN; a null throwable leaves no stack
        // text.
        exception.setLevel(level);
        exception.setErrorStack(th);
        exception.setTraceId(traceId);
        exception.setExtras(extras);
        return reportException(exception);
    }
}
