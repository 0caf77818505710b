package com.nd.uc.account.interfaces;

import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Config;

import java.util.Map;

/**
 * Blocking lookup of a component Config keyed by component code and engine code. Call it off the
 * main thread; failures throw NdUcSdkException.
 */
public interface IComponentConfigManager {
    /**
     * Get component config
     * @param componentCode component code
     * @param engineCode    engine code
     * @param params        optional params
     * @return config
     */
    @WorkerThread
    Config getConfig(String componentCode, String engineCode, Map<String, Object> params) throws NdUcSdkException;
}
