/*
 * Persists business-context entries as rows of (id, key, value, flag) in one SQLite table whose
 * primary key is the pair (id, key). Every read or write method gets the database through
 * getSQLiteDataBase and calls closeSQLiteDatabase in a finally block, so mOpenCounter returns to
 * its prior value on both success and failure. Exceptions are logged as warnings and turned into
 * false, null or the default flag instead of being thrown. getBizContext hands out a BizContext
 * bound to this storage only when rows exist for the id, and the flag-filtered getValue relies on
 * BizUtils.getAndFlag to select rows.
 */
package com.nd.smartcan.commons.util.dataRelay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.BootStorageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 【MAF内部使用】业务上下文数据库存储<br>
 */
public class DbBizContextStorage implements IBizContextStorage {
    /**
     * Creates the table on first open and recreates it on a version change; the database file
     * lives under the context chosen by BootStorageUtil.getStorageContext.
     */
    private class DbHelper extends SQLiteOpenHelper {
        private final static String DB_NAME = "maf_bizcontext.db";

        private final static int DB_VERSION = 1;

        /***
         * 数据库操作类的构造函数
         *
         * @param context
         */
        public DbHelper(Context context) {
            super(BootStorageUtil.getStorageContext(context.getApplicationContext()), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key allows one row per key within each id, which is what lets insert
            // replace an existing entry rather than add a duplicate.
            String sql = "create table " + BIZCONTEXT_TABLE + "(" + ID + " varchar," + KEY + " varchar," + VALUE + " varchar," + FLAG + " integer ,"
                + "PRIMARY KEY(" + ID + "," + KEY + "))";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every stored entry; nothing is migrated.
            db.execSQL("drop table " + BIZCONTEXT_TABLE);
            onCreate(db);
        }
    }

    private static final String TAG = "DbBizContextStorage";

    private static final String ID = "_id";
    private static final String KEY = "_key";
    private static final String VALUE = "_value";
    private static final String FLAG = "_flag";

    private static final String BIZCONTEXT_TABLE = "maf_bizcontext_table";
    private final DbHelper mDbHelper;
    private SQLiteDatabase db;

    private Semaphore semaphoreTransaction = new Semaphore(1);

    /**
     * Number of getSQLiteDataBase calls not yet matched by closeSQLiteDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * 构造函数
     */
    public DbBizContextStorage(Context context) {
        mDbHelper = new DbHelper(context);
    }

    /**
     * Only lowers the count; the database stays open until close() closes the helper.
     */
    private void closeSQLiteDatabase() {
        mOpenCounter.decrementAndGet();
    }



    private SQLiteDatabase getSQLiteDataBase() {
        // The caller that moves the count from 0 to 1 fetches the database again; overlapping
        // callers, e.g. a second one that raises it to 2, reuse the shared db field unless it is
        // still null.
        if(mOpenCounter.incrementAndGet() == 1 ) {
            db = mDbHelper.getWritableDatabase();
        } else if (null == db) {
            db = mDbHelper.getWritableDatabase();
        }

        return db;
    }

    @Override
    public void close() {
        mDbHelper.close();
    }

    @Override
    public boolean delete(String id, String key) {
        try {
            db = getSQLiteDataBase();
            // Deleting a row that does not exist still returns true; only an exception gives
            // false.
            final String whereClause = ID + "=? and " + KEY + "=?";
            db.delete(BIZCONTEXT_TABLE, whereClause, new String[]{id, key});
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public IBizContext getBizContext(String id) {

        // Counting the rows for the id decides existence: an id with no stored keys, or a query
        // error, yields null.
        final String usernameQuery = "select count(*) from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=" + "?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();
            cursor = db.rawQuery(usernameQuery, new String[]{id});
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return new BizContext(this, id);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();

            closeSQLiteDatabase();
        }
    }

    @Override
    public int getFlag(String id, String key) {
        final String usernameQuery = "select " + FLAG + " from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=" + "?"
            + " and " + KEY + "=" + "?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();
            cursor = db.rawQuery(usernameQuery, new String[]{id, key});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                // A missing row and a failed query both give the DEFAULT flag value, so callers
                // cannot tell them apart from a stored default flag.
                return BizConstant.BizFlag.DEFAULT.getFlagValue();
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return BizConstant.BizFlag.DEFAULT.getFlagValue();
        } finally {
            if (cursor != null)
                cursor.close();

            closeSQLiteDatabase();
        }
    }

    @Override
    public String getValue(String id, String key) {
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();
            final String selectSql = "select " + VALUE + " from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=? and " + KEY + "=?";
            cursor = db.rawQuery(selectSql, new String[]{id, key});
            if (cursor != null) {
                // The moveToFirst result is not checked: with no matching row getString throws,
                // and the catch logs it and returns null.
                cursor.moveToFirst();
                return cursor.getString(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();

            closeSQLiteDatabase();
        }
    }

    @Override
    public boolean insert(String id, String key, String value, int flag) {
        try {
            db = getSQLiteDataBase();
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(KEY, key);
            values.put(VALUE, value);
            values.put(FLAG, flag);
            // CONFLICT_REPLACE overwrites an existing (id, key) row, so this call acts as an
            // upsert of both value and flag.
            db.insertWithOnConflict(BIZCONTEXT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public boolean updateFlag(String id, String key, int flag) {
        try {
            db = getSQLiteDataBase();
            ContentValues values = new ContentValues();
            values.put(FLAG, flag);
            final String whereClause = ID + "=? and " + KEY + "=?";
            // Only the flag column changes; when no row matches, nothing is written and true is
            // still returned.
            db.update(BIZCONTEXT_TABLE, values, whereClause, new String[]{id, key});
            return true;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            return false;
        } finally {
            closeSQLiteDatabase();
        }
    }

    @Override
    public Map<String, String> getValue(String id, int flag) {
        final String usernameQuery = "select " + FLAG + "," + KEY + "," + VALUE + " from " + BIZCONTEXT_TABLE + " WHERE " + ID + "=" + "?";
        Cursor cursor = null;
        try {
            db = getSQLiteDataBase();
            cursor = db.rawQuery(usernameQuery, new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                Map<String, String> flagValueMap = new HashMap<String, String>();
                // The cursor starts before the first row, so moveToNext visits every row; each row
                // whose stored flag passes BizUtils.getAndFlag against the requested flag adds key
                // to value, and the primary key keeps the keys unique.
                while (cursor.moveToNext()) {
                    if (BizUtils.getAndFlag(cursor.getInt(0), flag)) {
                        flagValueMap.put(cursor.getString(1), cursor.getString(2));
                    }
                }

                if (!flagValueMap.isEmpty()) {
                    return flagValueMap;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();

            closeSQLiteDatabase();
        }

        // Reached when the id has no rows, no row matches the flag, or the query failed; an empty
        // map is never returned.
        return null;
    }
}
