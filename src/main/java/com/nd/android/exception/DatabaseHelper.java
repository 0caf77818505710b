/*
 * Owns the SQLite store of exceptions waiting for upload. One shared helper creates the single
 * table, counts its rows and checks whether any stored row has level FATAL.
 */
package com.nd.android.exception;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待上传异常的本地库：表 table_report_exception，_id 越小越早
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "report_exception.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "table_report_exception";

    private static DatabaseHelper sInstance;

    private DatabaseHelper(Context context) {
        super(ContextProvider.adapter(context), DB_NAME, null, DB_VERSION);
    }

    /**
     * This is a synchronized lazy singleton, so only the first caller's Context is used and later
     * arguments are ignored.
     */
    public static synchronized DatabaseHelper instance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // level is stored as the ExcLevel name in text form, the same string
        // BusinessException.getLevel returns; hasFatal depends on this.
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, trace_id text,"
                + " error_code text, error_stack text, extras blob, level text, logger text, message text,"
                + " timestamp integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so pending exceptions are discarded rather than
        // migrated.
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }

    /** 库中异常条数 */
    public long getCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** 是否有 FATAL 级别的异常 */
    public static boolean hasFatal(Context context) {
        // The level is bound as a parameter and compared as text with the FATAL constant's name.
        Cursor c = instance(context).getReadableDatabase().rawQuery(
                "select count(*) from " + TABLE + " where level = ?", new String[]{ExcLevel.FATAL.toString()});
        try {
            return c.moveToFirst() && c.getLong(0) > 0;
        } finally {
            // The cursor is closed in finally, even if reading it throws.
            c.close();
        }
    }
}
