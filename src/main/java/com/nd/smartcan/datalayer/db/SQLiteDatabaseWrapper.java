/*
 * Adapts one Android SQLiteDatabase to the ExtendSQLiteDb type by forwarding each overridden call,
 * with the same arguments, to that database and returning its result unchanged. It adds no
 * caching, locking or extra state. This class never opens or closes the database. Transaction
 * calls keep SQLiteDatabase's own rules: begin, then mark successful, then end, all on the same
 * thread.
 */
package com.nd.smartcan.datalayer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;

public final class SQLiteDatabaseWrapper extends ExtendSQLiteDb {
	/**
	 * Set once in the constructor. It is never null afterwards, so no method here checks it.
	 */
	private SQLiteDatabase mDefaultDb = null;

	/**
	 * A null database fails right away with IllegalStateException, so a wrapper can never hold a
	 * null database.
	 */
	public SQLiteDatabaseWrapper(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalStateException("初始化过程，一定要有一个db不能为空");
		}
		this.mDefaultDb = db;
	}

	/**
	 * Pair this with endTransaction in a finally block. If setTransactionSuccessful was not called
	 * before endTransaction, Android rolls the work back.
	 */
	@Override
	public void beginTransaction() {
		mDefaultDb.beginTransaction();
	}

	@Override
	public SQLiteStatement compileStatement(String sql) throws SQLException {
		return mDefaultDb.compileStatement(sql);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDefaultDb.delete(table, whereClause, whereArgs);
	}

	@Override
	public void endTransaction() {
		mDefaultDb.endTransaction();
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		mDefaultDb.execSQL(sql, bindArgs);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDefaultDb.insert(table, nullColumnHack, values);
	}

	/**
	 * The conflictAlgorithm is one of SQLiteDatabase's CONFLICT_* values. The result is the new
	 * row id, or -1 when Android reports a failed insert.
	 */
	@Override
	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
		return mDefaultDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mDefaultDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDefaultDb.rawQuery(sql, selectionArgs);
	}

	@Override
	public void setTransactionSuccessful() {
		mDefaultDb.setTransactionSuccessful();
	}

	@Override
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return mDefaultDb.update(table, values, whereClause, whereArgs);
	}

	@Override
	public int updateWithOnConflict(String table, ContentValues values,
			String whereClause, String[] whereArgs, int conflictAlgorithm) {
		return mDefaultDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
	}

	/**
	 * This is the no-argument overload, so any literal values must already be escaped inside the
	 * SQL text.
	 */
	@Override
	public void execSQL(String sql) {
		mDefaultDb.execSQL(sql);
	}

	/**
	 * This overload adds DISTINCT and a LIMIT string to the seven-argument query.
	 */
	@Override
	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return mDefaultDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
}
