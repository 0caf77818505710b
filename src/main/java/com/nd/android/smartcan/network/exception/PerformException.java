/*
 * Checked failure of a network request that can carry the server's HttpResponse. Only the two
 * constructors that take a response set it; all the others leave it null.
 */
package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/**
 * 请求执行失败；服务端有响应时带上响应
 */
public class PerformException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Final, so the response is fixed once the exception has been built.
     */
    private final HttpResponse response;

    public PerformException() {
        response = null;
    }

    public PerformException(HttpResponse response) {
        this.response = response;
    }

    public PerformException(HttpResponse response, Throwable cause) {
        super(cause);
        this.response = response;
    }

    public PerformException(String message) {
        super(message);
        response = null;
    }

    public PerformException(String message, Throwable cause) {
        super(message, cause);
        response = null;
    }

    public PerformException(Throwable cause) {
        super(cause);
        response = null;
    }

    /**
     * Null when the failure happened without a response, for example one built from a cause alone.
     */
    public HttpResponse getResponse() {
        return response;
    }
}
