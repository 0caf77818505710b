/*
 * Acts as an ORMLite SQLite open helper that creates tables on demand and keeps one
 * RuntimeExceptionDao per entity class. onCreate does nothing; createDao builds a table config
 * from the class, creates the table if it is missing, and caches the DAO in a concurrent map until
 * close clears it. onUpgrade applies the migrations for versions 2 to 5 in ascending order, and
 * only to a database whose path contains UcAccount.db.
 */
package com.nd.uc.account.internal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.nd.uc.account.internal.util.Logger;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private Map<Class, RuntimeExceptionDao> mCacheRuntimeDao;

    public DatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        mCacheRuntimeDao = new ConcurrentHashMap<>();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Other databases opened with this helper get no migration and rely on
        // createTableIfNotExists in createDao. Each step is guarded by oldVersion < n, so an
        // upgrade from 2 to 5 runs steps 3, 4 and 5. The order matters because step 4 copies
        // columns that step 3 adds to account_info.
        if (db.getPath().contains("UcAccount.db")) {
            if (oldVersion < 2) {
                upToDbVersion2(db);
            }
            if (oldVersion < 3) {
                upToDbVersion3(db);
            }
            if (oldVersion < 4) {
                upToDbVersion4(db);
            }
            if (oldVersion < 5) {
                upToDbVersion5(db);
            }
        }
    }

    /**
     * tables are created on demand in {@link #createDao(Class)}.
     * 
     * @param db {@link SQLiteDatabase} instance
     * @param connectionSource {@link ConnectionSource} instance
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

    }

    @Override
    public void close() {
        // Clearing the map after closing keeps later createDao calls from reusing DAOs bound to
        // the closed connection source.
        super.close();
        Logger.i(TAG, "clear mDao cache.");
        mCacheRuntimeDao.clear();
    }

    public RuntimeExceptionDao createDao(Class clazz) throws SQLException {
        // A cache hit skips table creation, so a table dropped elsewhere is recreated only after
        // close has cleared the map.
        RuntimeExceptionDao dao = mCacheRuntimeDao.get(clazz);
        if (dao == null) {
            ConnectionSource connectionSource = getConnectionSource();
            DatabaseTableConfig<?> config = DatabaseTableConfigUtil.fromClass(connectionSource, clazz);
            // Creating the table here, on the first DAO request for a class, is what allows
            // onCreate to stay empty.
            TableUtils.createTableIfNotExists(connectionSource, config);
            dao = RuntimeExceptionDao.createDao(connectionSource, config);
            mCacheRuntimeDao.put(clazz, dao);
        }

        return dao;
    }

    private static Cursor dbQuery(SQLiteDatabase db, String sql, String[] params) {
        return db.rawQuery(sql, params);
    }

    /**
     * 数据库第 2 个版本升级方法
     *
     * @param db SQLiteDatabase
     */
    private void upToDbVersion2(SQLiteDatabase db) {
        // The default of '0' fills existing rows so that the not null constraint holds for them.
        db.execSQL("alter table account_info add passport_id text not null default '0';");
    }

    /**
     * 数据库第 3 个版本升级方法
     *
     * @param db SQLiteDatabase
     */
    private void upToDbVersion3(SQLiteDatabase db) {
        db.execSQL("alter table account_info add account_type text default '';");
        db.execSQL("alter table account_info add user_id text default '';");
        db.execSQL("alter table account_info add ex_info text default '';");
        // Existing rows get user_id copied from account_id and account_type set to 'org', which
        // gives every row a value for the column that becomes login_info's primary key in step 4.
        db.execSQL("update account_info set user_id = account_id, account_type='org';");
    }

    /**
     * 数据库第 4 个版本升级方法 把原来的表升级成新的表函数
     *
     * @param db SQLiteDatabase
     */
    private void upToDbVersion4(SQLiteDatabase db) {
        // account_type is the primary key, so login_info holds at most one row per account type.
        // Duplicate account_type values in account_info make the following INSERT fail with a
        // constraint error. account_info is left in place after the copy.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `login_info` (`access_token` VARCHAR , `account_id` VARCHAR , `account_type` VARCHAR , `login_time` BIGINT , `is_encrypt` INTEGER , `ex_info` VARCHAR , `access_token_expires_at` BIGINT , `mac_algorithm` VARCHAR , `mac_key` VARCHAR , `refresh_token` VARCHAR , `server_time` BIGINT  , `user_id` VARCHAR , PRIMARY KEY (`account_type`) )");
        db.execSQL(
                "INSERT INTO login_info (access_token, account_id, account_type, login_time, is_encrypt, ex_info, access_token_expires_at, mac_algorithm, mac_key, refresh_token, server_time, user_id)  SELECT access_token, account_id, account_type, login_time, is_encrypt, ex_info, access_token_expires_at, mac_algorithm, mac_key, refresh_token, server_time, user_id FROM account_info");
    }

    /**
     * V5版本数据的升级
     * 
     * @param db {@link SQLiteDatabase}
     */
    private void upToDbVersion5(SQLiteDatabase db) {
        // The empty-string default lets existing rows satisfy the not null constraint.
        db.execSQL(
                "alter table login_info add source_token_account_type text not null default '';");
    }
}
