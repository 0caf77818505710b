/*
 * ORMLite mapping of SQLite's built-in catalog table: each row gives an object's type, name,
 * owning table and creating SQL.
 */
package com.nd.smartcan.frame.orm.ormutil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * SQLite 的 sqlite_master 表
 */
@DatabaseTable(tableName = "sqlite_master")
public class SQLiteMaster {
    @DatabaseField
    public String type;
    @DatabaseField
    public String name;
    @DatabaseField(columnName = "tbl_name")
    public String tblName;
    @DatabaseField
    public String sql;
}
