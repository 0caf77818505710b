/*
 * Looks up a config value by file name and key, with a caller-supplied default.
 */
package com.nd.smartcan.datalayer.interfaces;

/**
 * 读取配置文件中的值，用于替换数据源 URL 中的配置占位符
 */
public interface IConfigReader {
    String getConfig(String fileName, String key, String defaultValue);
}
