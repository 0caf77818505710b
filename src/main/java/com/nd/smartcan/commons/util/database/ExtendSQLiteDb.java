/*
 * Abstract database facade that adds insert, update, delete, query, statement compilation and
 * transaction calls to the raw SQL of ISQLiteDb. Subclasses supply every operation.
 */
package com.nd.smartcan.commons.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

/**
 * 扩展的数据库操作接口：增删改查与事务
 */
public abstract class ExtendSQLiteDb implements ISQLiteDb {

    /**
     * The transaction methods are begin, mark successful and end; their behaviour is entirely up
     * to the subclass.
     */
    public abstract void beginTransaction();

    public abstract SQLiteStatement compileStatement(String sql) throws SQLException;

    public abstract int delete(String table, String whereClause, String[] whereArgs);

    public abstract void endTransaction();

    /**
     * These parameter lists match those of android's SQLiteDatabase methods with the same names.
     */
    public abstract long insert(String table, String nullColumnHack, ContentValues values);

    /**
     * The OnConflict variants add an int conflict algorithm to insert and update.
     */
    public abstract long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                              int conflictAlgorithm);

    public abstract Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                 String groupBy, String having, String orderBy);

    /**
     * The longer query adds a DISTINCT switch and a LIMIT clause string to the seven-argument
     * form.
     */
    public abstract Cursor query(boolean distinct, String table, String[] columns, String selection,
                                 String[] selectionArgs, String groupBy, String having, String orderBy,
                                 String limit);

    public abstract void setTransactionSuccessful();

    public abstract int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    public abstract int updateWithOnConflict(String table, ContentValues values, String whereClause,
                                             String[] whereArgs, int conflictAlgorithm);
}
