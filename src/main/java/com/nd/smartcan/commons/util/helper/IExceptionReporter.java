/*
 * Reports an exception with its module, code, message, level, trace id and extra data, and returns
 * a boolean result.
 */
package com.nd.smartcan.commons.util.helper;

import java.util.Map;

/**
 * 异常上报接口
 */
public interface IExceptionReporter {

    boolean reportException(String module, String code, String message, Exception e, String level,
                            String traceId, Map<String, Object> extras);
}
