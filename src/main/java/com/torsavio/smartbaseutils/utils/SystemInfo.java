/*
 * A singleton that answers API-level checks from Build.VERSION.SDK_INT and reads the app's version
 * name and code from its own PackageInfo.
 */
package com.torsavio.smartbaseutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 系统与应用版本信息
 */
public final class SystemInfo {

    /**
     * Created eagerly with the class; it holds no state, so every caller shares the same object.
     */
    private static final SystemInfo INSTANCE = new SystemInfo();

    private SystemInfo() {
    }

    public static SystemInfo getInstance() {
        return INSTANCE;
    }

    public boolean isApi8OrLater() {
        // FROYO is API level 8 and GINGERBREAD is API level 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public boolean isApi9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    private PackageInfo packageInfo(Context context) {
        // Any failure, including a null context or NameNotFoundException, yields null, which the
        // two getters below turn into "" and 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
