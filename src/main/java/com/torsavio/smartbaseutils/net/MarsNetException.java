/*
 * Carries a failure code together with the message: the HTTP status from MarsNetDao.get(), 9999
 * for I/O errors there and 9998 for JsonParser failures.
 */
package com.torsavio.smartbaseutils.net;

/**
 * 网络请求失败：状态码与消息
 */
public class MarsNetException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public MarsNetException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
