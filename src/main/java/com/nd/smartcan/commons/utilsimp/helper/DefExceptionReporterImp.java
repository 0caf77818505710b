/*
 * Turns a business error description into a BusinessException, hands it to ExceptionReporter, and
 * returns whether that reporter stored it. Module, code and message must all be non-empty. The
 * level strings "warn", "error" and "fatal" map to ExcLevel values; null or any other text falls
 * back to WARN. The stack, trace id and extras are attached only when they are non-null, and any
 * exception along the way is logged and yields false.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.text.TextUtils;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.smartcan.commons.util.helper.IExceptionReporter;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

public class DefExceptionReporterImp implements IExceptionReporter {

    private static final String TAG = "DefExceptionReporterImp";

    // 业务信息上报
    @Override
    public boolean reportException(String module, String code, String message, Exception e, String level,
                                         String traceId, Map<String, Object> extras) {
        try {
            // The required fields are checked in order, and the first empty one logs a warning and
            // returns false before anything is reported.
            if (TextUtils.isEmpty(module)) {
                Logger.w(TAG, "异常上报module为空");
                return false;
            }
            if (TextUtils.isEmpty(code)) {
                Logger.w(TAG, "异常上报code为空");
                return false;
            }
            if (TextUtils.isEmpty(message)) {
                Logger.w(TAG, "异常上报message为空");
                return false;
            }

            BusinessException businessException;
            businessException = new BusinessException(module,code, message);
            ExcLevel excLevel = ExcLevel.WARN;
            // Switching on a null string would throw a NullPointerException, hence the guard.
            // Matching is case-sensitive, so "ERROR" stays WARN.
            if (null != level) {
                switch (level) {
                    case "warn":
                        excLevel = ExcLevel.WARN;
                        break;
                    case "error":
                        excLevel = ExcLevel.ERROR;
                        break;
                    case "fatal":
                        excLevel = ExcLevel.FATAL;
                        break;
                }
            }
            businessException.setLevel(excLevel);
            if (null != e) {
                businessException.setErrorStack(e);
            }
            if (null != traceId) {
                businessException.setTraceId(traceId);
            }
            if (null != extras) {
                businessException.setExtras(extras);
            }
            boolean rep = ExceptionReporter.reportException(businessException);
            if (rep) {
                Logger.i(TAG, "异常储存成功");
            } else {
                Logger.i(TAG, "异常储存失败");
            }
            return rep;
        } catch (Exception e2) {
            Logger.w(TAG, e2.getMessage());
            return false;
        }

    }
}
