/*
 * Connects the ExceptionSender service interface to this module. Each call maps the integer level
 * onto ExcLevel and forwards either to ExceptionReporter for normal reporting or to
 * ExceptionUploader for immediate upload. Level 0 and any unknown value become WARN, 1 becomes
 * ERROR and 2 becomes FATAL. An int error code is turned into its decimal string, and a call
 * without extras passes a new empty map.
 */
package com.nd.android.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.nd.pluto.apm.extend.strategy.ExceptionSender;
import com.nd.sdp.android.serviceloader.annotation.Service;

import java.util.HashMap;
import java.util.Map;

@Keep
@Service(ExceptionSender.class)
public class ExceptionSenderImp implements ExceptionSender {

    @Override
    public void reportException(String logger, int errorCode, String msg, Throwable th, int level, String traceId) {
        reportException(logger, String.valueOf(errorCode), msg, th, level, traceId);
    }

    @Override
    public void reportExceptionImmediate(Context context, int level, String loggerName, String errorCode, String traceId, String msg, String exceptionStack, Map<String, Object> extra) {
        ExcLevel level_temp = ExcLevel.WARN;
        switch (level) {
            case 0:
                break;
            case 1:
                level_temp = ExcLevel.ERROR;
                break;
            case 2:
                level_temp = ExcLevel.FATAL;
            default:
                break;
        }

        // The level is passed on as the ExcLevel string. The caller's context goes through, and
        // ExceptionUploader drops the report with only a log line when that context is null.
        ExceptionUploader.uploadImmediate(context, level_temp.toString(), loggerName, errorCode, traceId, msg, exceptionStack, extra);
    }

    @Override
    public void reportException(String logger, String errorCode, String msg, Throwable th, int level, String traceId) {
        reportException(logger, errorCode, msg, th, level, traceId, new HashMap<String, Object>());
    }

    @Override
    public void reportException(String logger, String errorCode, String msg, Throwable th, int level, String traceId, Map<String, Object> extra) {
        ExcLevel level_temp = ExcLevel.WARN;
        switch (level) {
            case 0:
                break;
            case 1:
                level_temp = ExcLevel.ERROR;
                break;
            case 2:
                level_temp = ExcLevel.FATAL;
            default:
                break;
        }

        // The ExcLevel value itself goes to ExceptionReporter, unlike the immediate path, which
        // sends its string form.
        ExceptionReporter.reportException(logger, errorCode, msg, th, level_temp, traceId, extra);
    }
}
