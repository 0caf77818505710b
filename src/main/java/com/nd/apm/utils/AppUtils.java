/*
 * Static helpers that report facts about the app, device and system to the monitoring code. They
 * cover storage totals, app name, package name, version code and name, SDK level, release string,
 * device id and whether the active network is Wi-Fi. Most getters keep their first non-empty
 * answer in a static string and return it on later calls without using the Context again, so a
 * value stays fixed for the process once it is read. An empty string means "not known yet", so a
 * lookup that yields empty runs again on the next call. The connectivity service is also kept
 * after the first lookup that finds it.
 */
package com.nd.apm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.sdp.android.deviceid.DeviceInfoUtils;
import com.torsavio.smartbaseutils.utils.SpaceUtils;

public class AppUtils {

    private static ConnectivityManager connectivityManager;

    private static String device_id = "";

    private static String app_name = "";
    private static String app_package_name = "";
    private static String app_version = "";
    private static String app_version_name = "";
    private static String build_version = "";
    private static String system_version = "";

    /**
     * 获取总存储空间，包括外部存储和系统分区
     */
    public static long getAllSpace() {
        // Adds the system partition's figure to the primary external storage's figure, so callers
        // get a single total in whatever unit SpaceUtils.getTotalSpace returns.
        return SpaceUtils.getTotalSpace(Environment.getRootDirectory().getAbsolutePath()) +
               SpaceUtils.getTotalSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 获取可用存储空间，包括外部存储和系统分区
     */
    public static long getFreeSpace() {
        // Same sum as getAllSpace, but it uses SpaceUtils.getFreeSpace for each of the two
        // volumes.
        return SpaceUtils.getFreeSpace(Environment.getRootDirectory().getAbsolutePath()) +
               SpaceUtils.getFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static String getAppName(@NonNull Context context) throws PackageManager.NameNotFoundException {
        // A null context returns empty without caching, so a later call with a real context still
        // looks up the label.
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(app_name)) {
            PackageManager packageManager = context.getPackageManager();
            // A NameNotFoundException from this lookup goes to the caller and leaves app_name
            // empty.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            app_name = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : "";
        }
        return app_name;
    }

    public static String getAppPackageName(@NonNull Context context) {
        if (TextUtils.isEmpty(app_package_name)) {
            if (context != null) {
                // An empty package name is stored as empty, so this lookup is retried on the next
                // call.
                if (TextUtils.isEmpty(context.getPackageName())) {
                    app_package_name = "";
                } else {
                    app_package_name = context.getPackageName();
                }
            } else {
                app_package_name = "";
            }
        }
        return app_package_name;
    }

    /**
     * 获取应用版本
     */
    public static String getAppVersion(Context context) {
        if (TextUtils.isEmpty(app_version)) {
            try {
                PackageInfo packageInfo = AppUtils.getPackageInfo(context);
                // The PackageInfo is null only when context is null, which stores "-1"; that value
                // is not empty, so later calls return "-1" even with a valid context.
                app_version = packageInfo != null ?  String.valueOf(packageInfo.versionCode) : "-1";
            } catch (PackageManager.NameNotFoundException e) {
                // The field stays empty and empty is returned, so the lookup runs again on the
                // next call.
                e.printStackTrace();
            }
        }

        return app_version;
    }

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(app_version_name)) {
            try {
                PackageInfo packageInfo = AppUtils.getPackageInfo(context);
                // As in getAppVersion, a null context stores "unknown" for the rest of the
                // process.
                app_version_name = packageInfo != null ? String.valueOf(packageInfo.versionName) : "unknown";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return app_version_name;
    }

    /**
     * 获取Android版本号
     */
    public static String getBuildVersion() {
        if (TextUtils.isEmpty(build_version)) {
            // SDK_INT does not change at runtime, so for example level 30 is stored once as "30".
            build_version = String.valueOf(Build.VERSION.SDK_INT);
        }
        return build_version;
    }

    public static String getDeviceID(@NonNull Context context) {
        if (TextUtils.isEmpty(device_id)) {
            // A null or empty result from DeviceInfoUtils is not cached, because TextUtils.isEmpty
            // treats both as empty, so the lookup is retried.
            device_id = DeviceInfoUtils.getDeviceId(context);
        }
        return device_id;
    }

    /**
     * Used by both version getters. It returns null only for a null context; otherwise the
     * PackageManager call either returns info or throws NameNotFoundException.
     */
    private static PackageInfo getPackageInfo(@NonNull Context context) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageInfo(context.getPackageName(), 0);
    }


    public static String getSystemVersion() {
        if (TextUtils.isEmpty(system_version)) {
            system_version = Build.VERSION.RELEASE;
        }
        return system_version;
    }

    public static boolean isWifi(Context context) {
        if(context == null) {
            return false;
        }
        // The service is taken from the first non-null context and reused on every later call.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        // Only the active network's type is checked, so any other transport gives false, as do the
        // missing-service and no-active-network cases above.
        return activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
