/*
 * Lets callers catch connection failures by type. Its constructors only forward to
 * PerformException, and the no-argument and cause-only forms carry no response.
 */
package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/**
 * 无法建立连接
 */
public class NoConnectionException extends PerformException {

    private static final long serialVersionUID = 1L;

    public NoConnectionException() {
    }

    public NoConnectionException(HttpResponse response) {
        super(response);
    }

    public NoConnectionException(HttpResponse response, Throwable cause) {
        super(response, cause);
    }

    public NoConnectionException(Throwable cause) {
        super(cause);
    }
}
