/*
 * Sends each exception report to every ExceptionSender implementation that the annotation-based
 * service loader finds. The loaded senders are cached in a static, unmodifiable list on first use
 * and reused by later calls. The int-error send converts the code to a String, and both
 * six-argument send overloads end in the seven-argument one. That method logs the message and then
 * calls reportException on each non-null sender; sendImmediate calls reportExceptionImmediate on
 * each instead.
 */
package com.nd.pluto.apm.extend.strategy;

import android.content.Context;

import com.torsavio.smartbaseutils.utils.ListUtils;
import com.nd.apm.MafLog;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionSenderManager {

    /**
     * Null until the first lookup, then an unmodifiable copy of the loaded senders.
     */
    private static List<ExceptionSender> exceptionSenders;

    public static List<ExceptionSender> getExceptionSenders() {
        // The lookup runs again on every call while ListUtils.isEmpty reports the cache empty, so
        // when no sender is registered the loader is queried each time.
        if (ListUtils.isEmpty(exceptionSenders)) {
            List<ExceptionSender> exceptionSenderList = new ArrayList<>();

            AnnotationServiceLoader<ExceptionSender> serviceLoader = AnnotationServiceLoader.load(ExceptionSender.class);
            for (ExceptionSender exceptionSender : serviceLoader) {
                exceptionSenderList.add(exceptionSender);
            }

            // Wrapping a copy keeps callers of getExceptionSenders from changing the shared cache.
            ExceptionSenderManager.exceptionSenders = Collections.unmodifiableList(new ArrayList<>(exceptionSenderList));
        }

        return ExceptionSenderManager.exceptionSenders;
    }

    /**
     *
     * @param product      模块名称
     * @param error        错误类型
     * @param data         错误信息
     * @param t            异常对象
     * @param priority     异常优先级，1，2，3，4,5
     * @param user_id      用户id
     */
    public static void send(String product, int error, String data, Throwable t, int priority, String user_id)  {
        // 转成String 去走常规的逻辑
        send(product, String.valueOf(error), data, t, priority, user_id);
    }

    public static void sendImmediate(Context ctx, int appid, String product, String error, String msg, String user_id, String extra_info, Map<String, Object> data)  {
        for (ExceptionSender exceptionSender : getExceptionSenders()) {
            if (exceptionSender != null) {
                exceptionSender.reportExceptionImmediate(ctx, appid, product, error, msg, user_id, extra_info, data);
            }
        }
    }

    public static void send(String product, String error, String data, Throwable t, int priority, String user_id)  {
        // A fresh empty map is passed, so senders get a non-null additional map when the caller
        // supplies none.
        send(product, error, data, t, priority, user_id, new HashMap<String, Object>());
    }

    public static void send(String product, String error, String data, Throwable t, int priority, String user_id, Map<String, Object> additional)  {

        // Logging comes before dispatch, so the message is logged even when no sender is
        // registered.
        MafLog.error(data);

        for (ExceptionSender exceptionSender : getExceptionSenders()) {
            if (exceptionSender != null) {
                exceptionSender.reportException(product, error, data, t, priority, user_id, additional);
            }
        }
    }

}
