/*
 * Subtype of PerformException that lets callers tell this failure apart by type; each constructor
 * forwards to the parent's, so the response stays null unless one is given.
 */
package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/**
 * 服务端返回了非 2xx 状态
 */
public class NetworkException extends PerformException {

    private static final long serialVersionUID = 1L;

    public NetworkException() {
    }

    public NetworkException(HttpResponse response) {
        super(response);
    }

    public NetworkException(HttpResponse response, Throwable cause) {
        super(response, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
