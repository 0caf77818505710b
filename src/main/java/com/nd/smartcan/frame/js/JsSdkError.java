package com.nd.smartcan.frame.js;

/**
 * JS SDK 的错误码
 */
public final class JsSdkError {
    private static final JsSdkError INSTANCE = new JsSdkError();

    private JsSdkError() {
    }

    public static JsSdkError getInstance() {
        return INSTANCE;
    }

    /** 错误码的字符串形式，带 JS SDK 前缀 */
    public String getCode(int code) {
        return "JSSDK_" + code;
    }
}
