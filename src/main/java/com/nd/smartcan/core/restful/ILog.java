/*
 * Log sink with one method per level, each taking a tag and a message.
 */
package com.nd.smartcan.core.restful;

/**
 * LogHandler 的日志输出
 */
public interface ILog {

    void d(String tag, String message);

    void e(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);
}
