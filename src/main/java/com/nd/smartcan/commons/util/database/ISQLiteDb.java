/*
 * Runs raw SQL on a database: statements with or without bound arguments, and queries that return
 * a Cursor.
 */
package com.nd.smartcan.commons.util.database;

import android.database.Cursor;
import android.database.SQLException;

/**
 * 数据库操作接口
 */
public interface ISQLiteDb {

    void execSQL(String sql) throws SQLException;

    void execSQL(String sql, Object[] bindArgs) throws SQLException;

    Cursor rawQuery(String sql, String[] selectionArgs);
}
