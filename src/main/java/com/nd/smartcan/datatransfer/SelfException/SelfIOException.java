/*
 * IOException that also carries an HTTP response code, so catch sites can act on the status
 * without parsing the message.
 */
package com.nd.smartcan.datatransfer.SelfException;

import java.io.IOException;

/**
 * 服务端返回错误码时的 IO 异常，带 http 状态码
 */
public class SelfIOException extends IOException {
    private final int responseCode;

    public SelfIOException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
