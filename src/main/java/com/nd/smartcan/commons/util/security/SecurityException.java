/*
 * Checked exception for encryption or decryption failures, with or without a cause; it shares its
 * simple name with java.lang.SecurityException, so imports decide which one is meant.
 */
package com.nd.smartcan.commons.util.security;

/**
 * 加解密失败
 */
public class SecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
