/*
 * Holds process-wide bind arguments in a static concurrent map and applies them to a data layer on
 * request. Arguments are registered or removed by key, and bindGlobalArgument passes the whole set
 * to IDataLayer.applyParam.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DataSource GlobalArgument导入与取消
 */
public class DataSourceGlobalArgument {
    private static final String TAG = "DataSourceGlobalArgument";
    /**
     * 存放全局的BindArgument
     */
    protected static Map<String, Object> mGlobalBindArgument = new ConcurrentHashMap<String, Object>();

    /**
     * 注册GlobalArgument 若BindK存在则覆盖 值为null则不导入
     *
     * @param bindK 注册的K值
     * @param bindV 注册K对应的值
     */
    public static void bindArgument(String bindK, Object bindV) {
        // ConcurrentHashMap throws on null keys and values, so nulls are rejected here with a
        // warning.
        if (bindK == null) {
            Logger.w(TAG, "can not bindArgument cause key is null");
            return;
        }
        if (bindV == null) {
            Logger.w(TAG, "can not bindArgument cause value is null");
            return;
        }
        // An existing key is overwritten by the new value.
        mGlobalBindArgument.put(bindK, bindV);
    }

    /**
     * 注册GlobalArgument进DataLayer
     *
     * @param dataLayer 需要注册GlobalParam的datalayer
     */
    public static void bindGlobalArgument(IDataLayer dataLayer) {
        // The live static map is passed directly, not a snapshot; bindings made later are not
        // pushed until this is called again.
        dataLayer.applyParam(mGlobalBindArgument);
    }

    /**
     * 清除GlobalArgument
     *
     * @param bindK 注册的K值
     */
    public static void unBindArgument(String bindK) {
        // bindK must be non-null, because ConcurrentHashMap.remove throws on a null key.
        mGlobalBindArgument.remove(bindK);
    }
}
