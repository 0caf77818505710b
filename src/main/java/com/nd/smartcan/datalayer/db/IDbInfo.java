/*
 * Names the module and the database for a custom cache database.
 */
package com.nd.smartcan.datalayer.db;

/**
 * CacheDao 自定义数据库的模块名与库名
 */
public interface IDbInfo {
    String getModuleName();

    String getDbName();
}
