/*
 * Wraps a throwable, a trace id and extras into a BusinessException and hands it to
 * ExceptionReporter, returning whether the reporter accepted it. The public overloads set the
 * severity. The DaoException, ResourceException and AccountException overloads take a code from
 * the exception's error info and report at WARN, while reportErrorException reports at ERROR. All
 * of them end in the private reportException, which replaces a missing code or message with the
 * exception's simple class name.
 */
package com.nd.uc.account.internal.util;

import android.text.TextUtils;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

public class NdUcExceptionReporterUtil {

    private static final String TAG = "NdUcExceptionReporterUtil";

    private static final String ND_UC_SDK_LOGGER_NAME = "uc-authentication-sdk";


    private NdUcExceptionReporterUtil() {
    }

    /**
     * <pre>上报业务异常</pre>
     */
    public static boolean reportErrorException(String traceId, String code, Throwable e, Map<String, Object> extras) {
        return reportException(traceId, ExcLevel.ERROR, code, e, extras);
    }



    /**
     * <pre>上报业务异常</pre>
     */
    public static boolean reportException(String traceId, DaoException e, Map<String, Object> extras) {
        // A null extra error info gives an empty code, which the private reportException then
        // replaces with "DaoException".
        String code = e.getExtraErrorInfo() == null ? "" : e.getExtraErrorInfo().getCode();
        return reportWarnException(traceId, code, e, extras);
    }

    /**
     * <pre>上报业务异常</pre>
     */
    public static boolean reportWarnException(String traceId, String code, Throwable e, Map<String, Object> extras) {
        return reportException(traceId, ExcLevel.WARN, code, e, extras);
    }

    /**
     * <pre>上报业务异常</pre>
     */
    public static boolean reportException(String traceId, ResourceException e, Map<String, Object> extras) {
        String code = e.getExtraErrorInfo() == null ? "" : e.getExtraErrorInfo().getCode();
        return reportWarnException(traceId, code, e, extras);
    }

    /**
     * <pre>上报业务异常</pre>
     */
    public static boolean reportException(String traceId, AccountException e, Map<String, Object> extras) {
        // AccountException exposes its code through getErrorInfo rather than getExtraErrorInfo,
        // but the same empty-code fallback applies.
        String code = e.getErrorInfo() == null ? "" : e.getErrorInfo().getCode();
        return reportWarnException(traceId, code, e, extras);
    }

    private static boolean reportException(String traceId, ExcLevel level, String code, Throwable e, Map<String, Object> extras) {
        // A null or empty code becomes the simple class name, so a ResourceException without error
        // info is reported under the code "ResourceException".
        if (TextUtils.isEmpty(code)) {
            code = e.getClass().getSimpleName();
        }
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = e.getClass().getSimpleName();
        }
        // Every report carries the fixed ND_UC_SDK_LOGGER_NAME as its first constructor argument,
        // whichever overload was called.
        BusinessException businessException = new BusinessException(ND_UC_SDK_LOGGER_NAME, code, message);
        businessException.setLevel(level);
        // The original throwable is attached as the error stack, and extras is passed through as
        // given, null included.
        businessException.setErrorStack(e);
        businessException.setTraceId(traceId);
        businessException.setExtras(extras);
        boolean result = ExceptionReporter.reportException(businessException);
        // The reporter's result is only logged here and then returned unchanged to the public
        // overload's caller.
        Logger.i(TAG, "提交异常，result=" + result);
        return result;
    }

}
