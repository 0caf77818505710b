/*
 * Separates this failure from other PerformException cases by type; every constructor forwards to
 * the parent and keeps any given response for getResponse.
 */
package com.nd.android.smartcan.network.exception;

import org.apache.http.HttpResponse;

/**
 * 服务端响应没有内容
 */
public class ServerException extends PerformException {

    private static final long serialVersionUID = 1L;

    public ServerException() {
    }

    public ServerException(HttpResponse response) {
        super(response);
    }

    public ServerException(HttpResponse response, Throwable cause) {
        super(response, cause);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
