/*
 * Severity of a reported exception; each constant's name is the text stored in the level column.
 */
package com.nd.android.exception;

/**
 * 异常级别
 */
public enum ExcLevel {
    WARN,
    ERROR,
    FATAL
}
