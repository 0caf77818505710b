/*
 * Builds client-identification strings, which the Javadoc describes as header information, and
 * caches device details in static fields. getUcColl puts together an app and device summary from
 * the label, version info, model, screen size, network type, a device id and the device name.
 * getUcVersions reports SDK versions read by reflection from BuildConfig classes. Both caches are
 * filled on the first call and never cleared in this class. methodToString maps integer
 * request-method codes to HTTP verb names.
 */
package com.nd.uc.account.internal.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Uc工具类
 */
public final class UcUtil {

    private static final String TAG = UcUtil.class.getSimpleName();

    /**
     * UC版本缓存
     */
    private static String sUcVersionCache = null;//不定长，用null表示未初始化

    private UcUtil() {
    }

    /**
     * 获取应用程序名称
     *
     * @param context 上下文环境
     * @return 应用程序名称
     */
    public static String getApplicationName(Context context) {
        int labelRes = context.getApplicationInfo().labelRes;
        // A labelRes of 0 means there is no label resource; returning "" avoids getString(0),
        // which would throw.
        return labelRes == 0 ? "" : context.getString(labelRes);
    }


    private static String sDeviceName;//不确定，null表示没赋初始值

    /**
     * 获取当前互联网连接的手机设备名称。
     *
     * @param context 主要使用Context.getContentResolver()方法。
     * @return 手机设备名称。
     */
    private static String getDeviceName(Context context) {
        if (sDeviceName == null) {
            // A missing or empty settings value falls back to Build.MODEL. The result is cached
            // for the process lifetime, so later renames are not seen.
            sDeviceName = Settings.System.getString(context.getContentResolver(), "device_name");
            if (TextUtils.isEmpty(sDeviceName)) {
                sDeviceName = android.os.Build.MODEL;
            }
        }
        return sDeviceName;
    }

    /**
     * 获取uc头部信息
     *
     * @param context 上下文环境
     * @return uc头字符串
     */
    public static String getUcColl(Context context) {
        String ucColl = "";
        try {
            String applicationName = Uri.encode(getApplicationName(context));
            String model = Uri.encode(android.os.Build.MODEL);
            int frameVersionCode = Tools.getVersionCode(context);
            String frameVersionName = Tools.getVersionName(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Produces a shape like "App/1.2 12 (Model;Android 30;2340x1080;net;id;name)", with
            // height before width. Any exception leaves ucColl empty.
            ucColl = String.format(Locale.ENGLISH, "%s/%s %s (%s;Android %s;%sx%s;%s;%s;%s)", applicationName,
                    frameVersionName, frameVersionCode, model, Build.VERSION.SDK_INT,
                    metrics.heightPixels, metrics.widthPixels,
                    SystemInfoUtil.getNetworkTypeName(context),
                    DeviceInfoUtil.getUcDeviceId(),
                    Uri.encode(getDeviceName(context)));
        } catch (Exception e) {
            Logger.w(TAG, "getUcColl:" + e.getMessage());
        }
        return ucColl;
    }

    /**
     * 获取uc版本信息
     *
     * @return uc 版本信息
     */
    public static String getUcVersions() {
        if (sUcVersionCache == null) {

            // Built once on the first call; a missing BuildConfig class gives an empty version for
            // that SDK.
            sUcVersionCache = String.format(" UC-Versions NdUcSdk=\"%s\", UcSdk=\"%s\", OrgSdk=\"%s\"",
                    "0.1.1.7.nducsdk", getVersion("com.nd.smartcan.accountclient.BuildConfig"),
                    getVersion("com.nd.social3.org.BuildConfig"));
        }
        return sUcVersionCache;
    }

    /**
     * 获取相关版本号
     *
     * @param classPath  类名
     * @return 相关版本号
     */
    private static String getVersion(String classPath) {
        try {
            Class<?> clazz = Class.forName(classPath);
            Field field = clazz.getField("VERSION_NAME");
            // VERSION_NAME is read as a static field, so the argument to get is ignored. Any
            // failure prints the stack trace and falls through to "".
            return (String) field.get(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The codes -1 and 1 to 7 have names; 0 and every other value fall to "GET".
     */
    public static String methodToString(int method) {
        switch (method) {
            case -1:
                return "DEPRECATED_GET_OR_POST";
            case 1:
                return "POST";
            case 2:
                return "PUT";
            case 3:
                return "DELETE";
            case 4:
                return "HEAD";
            case 5:
                return "OPTIONS";
            case 6:
                return "TRACE";
            case 7:
                return "PATCH";
            default:
                return "GET";
        }
    }
}
