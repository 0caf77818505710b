/*
 * Holds static entry points only; init passes the Application to SdkManager's shared instance.
 */
package com.nd.smartcan.frame.util;

import android.app.Application;

import com.nd.smartcan.datalayer.manager.SdkManager;

/**
 * 把应用交给数据层（缓存库、过期清理都从 SdkManager 取应用）
 */
public final class DataLayerAdapter {
    private DataLayerAdapter() {
    }

    public static void init(Application app) {
        SdkManager.sharedManager().setApp(app);
    }

    /**
     * Does nothing.
     */
    public static void release() {
    }
}
