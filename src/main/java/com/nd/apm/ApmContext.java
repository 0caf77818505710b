/*
 * Chooses the Context the library works with: the device-protected storage context when direct
 * boot is on and the system is Android N or later, otherwise the application context.
 */
package com.nd.apm;

import android.content.Context;

import androidx.core.os.BuildCompat;

public class ApmContext {
    /**
     * Global flag, rewritten each time a PlutoApmConfig is constructed.
     */
    private static boolean DIRECT_BOOT = false;

    /**
     * 开启 directBoot 时在支持的系统上返回设备加密存储的 Context，否则返回 ApplicationContext
     *
     * @param mContext 原始 Context
     */
    public static Context adapter(Context mContext) {
        if (DIRECT_BOOT) {
            if (BuildCompat.isAtLeastN()) {
                return mContext.createDeviceProtectedStorageContext();
            } else {
                return mContext.getApplicationContext();
            }
        } else {
            return mContext.getApplicationContext();
        }
    }

    public static void setDirectBoot(boolean directBoot) {
        DIRECT_BOOT = directBoot;
    }
}
