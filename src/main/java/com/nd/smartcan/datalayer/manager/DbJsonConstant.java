/*
 * Supplies the table definitions for new custom databases; getDbJson ignores dbInfo and always
 * returns CacheProxyDb.DDLS.
 */
package com.nd.smartcan.datalayer.manager;

import com.nd.smartcan.datalayer.cache.CacheProxyDb;

import java.util.Map;

/**
 * 新建自定义数据库时写入字典的表定义
 */
public final class DbJsonConstant {
    private DbJsonConstant() {
    }

    public static String getDbJson(Map<String, Object> dbInfo) {
        return CacheProxyDb.DDLS;
    }
}
