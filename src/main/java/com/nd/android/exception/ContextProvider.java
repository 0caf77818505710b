/*
 * Holds the single Context used by the exception service, always reduced to the application
 * Context.
 */
package com.nd.android.exception;

import android.content.Context;

/**
 * 异常服务使用的全局 Context，由 ExceptionReporter.init 设置
 */
public final class ContextProvider {

    private static Context sContext;

    private ContextProvider() {
    }

    static void setContext(Context context) {
        // Keeping only the application Context avoids holding a shorter-lived one such as an
        // Activity; getContext returns null until this has run.
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static boolean hasContext() {
        return sContext != null;
    }

    public static Context getContext() {
        return sContext;
    }

    /** 存储用的 Context（应用 Context） */
    public static Context adapter(Context context) {
        return context.getApplicationContext();
    }
}
