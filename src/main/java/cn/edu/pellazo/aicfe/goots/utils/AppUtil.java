/*
 * Both version readers share one package lookup; getVersionCode uses the application context, so
 * callers pass no context.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

/** The app's version name and code from its package info ("" and 0 when unreadable). */
public class AppUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package becomes null, which each reader maps to its default value.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo(Utils.getApp());
        // Reads the int versionCode field of the package info.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns the same value as getVersionCode; the update check compares against it.
     */
    public static int getAppVersionCode() {
        return getVersionCode();
    }
}
