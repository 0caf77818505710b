/*
 * Hook for the logging backend: allow configuring, apply the configuration, and set named and root
 * levels.
 */
package com.nd.smartcan.frame.log;

/**
 * 日志后端的配置器，由使用方提供
 */
public interface ILogConfigurator {
    void canConfigure(boolean canConfigure);

    void configure();

    void setLevel(String name, String level);

    /** 设置根级别，返回实际生效的级别 */
    String setRootLevel(String level, String defValue);
}
