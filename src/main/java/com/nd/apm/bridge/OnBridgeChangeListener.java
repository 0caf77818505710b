/*
 * Callback that receives a PlutoApmConfig through onChange.
 */
package com.nd.apm.bridge;

import androidx.annotation.Keep;

import com.nd.apm.PlutoApmConfig;

@Keep
public interface OnBridgeChangeListener {
    void onChange(PlutoApmConfig config);
}
