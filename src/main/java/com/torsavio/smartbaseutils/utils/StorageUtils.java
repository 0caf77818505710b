/*
 * Picks cache directories and writes text files. getDiskCacheDir uses the app's external cache
 * unless external storage is both unmounted and removable, in which case it uses internal cache.
 * getSubDirectory appends a category under that path and creates it if needed; CrashHandler keeps
 * its log files there. writeStringToFile replaces a file's contents with UTF-8 text and reports
 * success as a boolean.
 */
package com.torsavio.smartbaseutils.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class StorageUtils {

    public static final String tempDir = File.separator + "temp";

    static {
        String imageDir = "/image" + File.separator + tempDir;
    }

    public static String getDiskCachePath(Context context) {
        return getDiskCacheDir(context).getPath();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        // Context.getExternalCacheDir can return null, for example while storage is not ready. The
        // path is then built by hand as /Android/data/<package>/cache/ under the external storage
        // root.
        if (SystemInfo.getInstance().isApi8OrLater()) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                return file;
            }
        }
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }



    public static File getSubDirectory(Context context, String category) {
        final String cachePath = StorageUtils.getDiskCachePath(context);
        // A category with a leading slash, such as "/errorLog", gives a doubled separator, which
        // File collapses when it builds the path.
        File file = new File(cachePath + File.separator + category);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    // Internal cache only when external storage is unmounted and removable.
    public static File getDiskCacheDir(Context context) {
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        final File path;
        if (externalStorageAvailable || !isExternalStorageRemovable()) {
            path = StorageUtils.getExternalCacheDir(context);
        } else {
            path = context.getCacheDir();
        }
        return path;
    }

    /**
     * Save string to file as UTF-8
     * 
     * @param filePath filePath
     * @param data data to save
     */
    public static boolean writeStringToFile(File filePath, String data) {
        BufferedWriter bw = null;
        try {
            // FileOutputStream creates the file or truncates an existing one, and the text is
            // encoded as UTF-8 rather than with the platform default.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            bw.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    // Closing flushes the buffered text. An IOException here is printed and does
                    // not change the value already returned.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // Before API 9 the platform check does not exist, so storage is treated as removable.
        if (SystemInfo.getInstance().isApi9OrLater()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
