/*
 * Static lookups of the device model, the default locale tag, and the running app's label, version
 * and active network type. Each value is read from Android system services, and a fallback value
 * is returned instead of an exception when the data is missing.
 */
package com.nd.smartcan.commons.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * 应用与设备信息
 */
public final class SystemInfoUtil {

    private SystemInfoUtil() {
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen, e.g. a zh_CN locale gives "zh-CN"; a locale
        // without a country gives a trailing hyphen, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? context.getPackageName() : label.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package data; a missing package yields null, which the
            // version getters turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return "wifi"、"mobile" 等网络类型名，无网络时为 "none"
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Lowercased with Locale.US so the result does not depend on the device locale, e.g.
        // "WIFI" becomes "wifi".
        return info.getTypeName().toLowerCase(Locale.US);
    }
}
