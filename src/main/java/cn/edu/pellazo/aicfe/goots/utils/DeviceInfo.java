package cn.edu.pellazo.aicfe.goots.utils;

import android.os.Build;

/** Device facts that the feedback and evaluation requests send. */
public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
