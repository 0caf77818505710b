/*
 * Holds one business error as plain data for the exception reporter. Logger, code and message are
 * fixed at construction, while level, stack text, trace ID and extras are optional and set
 * afterwards.
 */
package com.nd.android.exception;

import android.util.Log;

import java.util.Map;

/**
 * 一条业务异常：记录器名、错误码、消息，及级别、堆栈、跟踪 ID 与附加信息
 */
public class BusinessException {

    private final String logger;
    private final String errorCode;
    private final String message;
    /**
     * Every record starts at WARN unless setLevel supplies another level.
     */
    private ExcLevel level = ExcLevel.WARN;
    private String errorStack;
    private String traceId;
    private Map<String, Object> extras;

    public BusinessException(String logger, String errorCode, String message) {
        this.logger = logger;
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getLogger() {
        return logger;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /** 级别名，如 "FATAL"，与库中 level 列一致 */
    public String getLevel() {
        return level.toString();
    }

    /**
     * Null is ignored, so the level never becomes null and getLevel cannot throw.
     */
    public void setLevel(ExcLevel level) {
        if (level != null) {
            this.level = level;
        }
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(Throwable throwable) {
        // The stack is kept only as the text from Log.getStackTraceString; a null throwable clears
        // it.
        this.errorStack = throwable == null ? null : Log.getStackTraceString(throwable);
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * The map is kept by reference, not copied.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
