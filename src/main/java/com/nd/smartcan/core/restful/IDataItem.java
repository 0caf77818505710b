/*
 * Key-based typed reads of a JSON data item. The primitive and string getters take a fallback
 * default; getObject takes none.
 */
package com.nd.smartcan.core.restful;

/**
 * 按键读取的 JSON 数据项
 */
public interface IDataItem {

    boolean getBoolean(String key, boolean defaultValue);

    double getDouble(String key, double defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    Object getObject(String key);

    String getString(String key, String defaultValue);
}
