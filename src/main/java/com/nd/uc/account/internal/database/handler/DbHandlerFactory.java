/*
 * Starts a background HandlerThread named after a database file and builds the handler for that
 * database on its looper, choosing the handler class by file name. An opening failure deletes the
 * file and tries again; an unknown name stops the thread and throws IllegalArgumentException.
 */
package com.nd.uc.account.internal.database.handler;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.Logger;

import java.io.File;
import java.sql.SQLException;

public class DbHandlerFactory {
    private final static String TAG = "DbHandlerFactory";
    /**
     * Static and never reset, so at most three delete-and-retry rounds happen across all calls in
     * the process, not per database.
     */
    private static int sRetryTime = 0;

    @SuppressWarnings("unchecked")
    public static <T> T createDbHandler(String dbName) {
        HandlerThread thread = new HandlerThread(dbName, THREAD_PRIORITY_BACKGROUND);
        // Started before getLooper, which waits until the thread has created its looper.
        thread.start();

        try {
            if (TextUtils.equals(dbName, "UcCache.db")) {
                return (T) new DataCacheHandler(thread.getLooper());
            } else if (TextUtils.equals(dbName, "UcAccount.db")) {
                return (T) new LoginAccountHandler(thread.getLooper());
            } else {
                thread.quit();
                // This exception is not a SQLException, so it leaves the method without any retry.
                throw new IllegalArgumentException("数据库名称不匹配");
            }
        } catch (SQLException e) {
            thread.quit();
            e.printStackTrace();
            Logger.w(TAG, "DbHandler create fail!!!");

            // On failure the requested database file is deleted and creation is retried recursively.
            // Returns null once retries run out or the file is absent.
            File dbFile = NdUcDagger.instance.getCommonCmp().getContext().getDatabasePath(dbName);
            if (null != dbFile && dbFile.exists() && sRetryTime < 3) {
                ++sRetryTime;
                Logger.w(TAG, "重试 sRetryTime = " + sRetryTime);
                dbFile.delete();
                return createDbHandler(dbName);
            }

            return null;
        }
    }
}
