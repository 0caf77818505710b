/*
 * Opens and closes the ORMLite-backed SQLite database and hands out DAOs from the current helper.
 * connect builds the file path from the configured folder and name, and can move the file into
 * device-protected storage for direct boot, before it creates a DatabaseHelper. createDao,
 * disconnect and isOpen all work through that one helper field, so connect must run before
 * createDao. reconnect closes the old helper before opening a new one.
 */
package com.nd.uc.account.internal.database;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nd.uc.account.internal.database.base.DatabaseConfig;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.Logger;

import java.io.File;
import java.sql.SQLException;

/**
 * 数据库管理类
 */
public class Database {
    private static final String TAG = "Database";

    private DatabaseHelper mDatabaseHelper;

    /**
     * connect database.
     * 
     * @param context 上下文对象
     * @param databaseConfig 数据库配置
     */
    public void connect(Context context, DatabaseConfig databaseConfig) {
        Logger.d(TAG, "DatabaseHolder, connect database, databaseName: " + databaseConfig.getDatabaseName());
        Logger.d(TAG, "DatabaseHolder, connect database, databaseVersion: " + databaseConfig.getDatabaseVersion());
        Logger.d(TAG, "DatabaseHolder, connect database, databaseFolder: " + databaseConfig.getDatabaseFolder());

        String databaseFolder = databaseConfig.getDatabaseFolder();
        final StringBuilder sb = new StringBuilder();
        // The folder prefix is used only when mkdirs created it or it already exists as a
        // directory; otherwise only the bare name is passed on. For example, folder "/a/b" and
        // name "UcAccount.db" give "/a/b/UcAccount.db".
        if (!TextUtils.isEmpty(databaseFolder)) {
            File file = new File(databaseFolder);
            boolean mkdirs = file.mkdirs();
            if (mkdirs || file.isDirectory()) {
                sb.append(databaseFolder).append("/");
            }
        }
        sb.append(databaseConfig.getDatabaseName());
        NdUcDagger dagger = NdUcDagger.instance;
        Logger.i(TAG,
                "isDirectBoot = " + dagger.getCommonCmp().getConfigurationParams().isDirectBoot() + ", " +
                        "databaseName = " + databaseConfig.getDatabaseName());
        // Device-protected storage needs API 24 (N), the level where
        // createDeviceProtectedStorageContext and moveDatabaseFrom exist; older devices always use
        // the given context.
        if (dagger.getCommonCmp().getConfigurationParams().isDirectBoot()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
            // A failed move only logs a warning; the helper below still opens the path inside
            // device-protected storage.
            if (!deviceProtectedContext.moveDatabaseFrom(context, sb.toString())) {
                Log.w(TAG, "Failed to migrate database!");
            }
            Logger.i(TAG, "use DeviceProtectedStorageContext");
            // Replacing the context here makes the helper below create or open the file in
            // device-protected storage instead of credential storage.
            context = deviceProtectedContext;
        } else {
            Logger.i(TAG, "use Context");
        }
        mDatabaseHelper = new DatabaseHelper(context, sb.toString(), databaseConfig.getDatabaseVersion());
        Logger.i(TAG, "数据库创建成功！");
    }

    /**
     * create or get {@link RuntimeExceptionDao}
     * 
     * @param clazz class instance
     * @return {@link RuntimeExceptionDao}
     * @throws SQLException exception
     */
    public RuntimeExceptionDao createDao(Class clazz) throws SQLException {
        // This throws a NullPointerException when called before connect or after disconnect,
        // because the helper field is then null.
        return mDatabaseHelper.createDao(clazz);
    }

    /**
     * disconnect database
     */
    public void disconnect() {
        Logger.d(TAG, "DatabaseHolder, disconnect database. ");
        // The helper is closed and dropped only while it reports open; a helper that exists but is
        // already closed stays in the field.
        if (isOpen()) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    /**
     * whether the database is open
     * 
     * @return yes or no
     */
    public boolean isOpen() {
        return mDatabaseHelper != null && mDatabaseHelper.isOpen();
    }

    public void reconnect(Context context, DatabaseConfig databaseConfig) {
        // Disconnecting first closes the old helper and clears its DAO cache before connect
        // replaces the field.
        disconnect();
        connect(context, databaseConfig);
    }

    public void lockDatabase() {
        // nothing to do.
    }

    public void unlockDatabase() {
        // nothing to do.
    }
}
