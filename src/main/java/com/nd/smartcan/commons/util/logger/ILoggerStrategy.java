/*
 * Output strategy for log messages: one method per level, plus write, which takes a numeric
 * priority.
 */
package com.nd.smartcan.commons.util.logger;

/**
 * 日志输出策略
 */
public interface ILoggerStrategy {

    void d(String tag, String content);

    void e(String tag, String content);

    void i(String tag, String content);

    void v(String tag, String content);

    void w(String tag, String content);

    void write(int priority, String tag, String content);
}
