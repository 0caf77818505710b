/*
 * Five-level logging contract, from trace up to error, each with a tag.
 */
package com.nd.smartcan.frame.log;

/**
 * 日志输出
 */
public interface ILogger {
    void trace(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
