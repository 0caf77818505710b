/*
 * Distinguishes timeouts by type while behaving exactly like PerformException; constructors
 * forward unchanged, so getResponse returns the response given, or null.
 */
package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/**
 * 连接或读取超时
 */
public class TimeoutException extends PerformException {

    private static final long serialVersionUID = 1L;

    public TimeoutException() {
    }

    public TimeoutException(HttpResponse response) {
        super(response);
    }

    public TimeoutException(HttpResponse response, Throwable cause) {
        super(response, cause);
    }

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
