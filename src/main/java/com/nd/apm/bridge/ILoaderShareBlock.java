/*
 * Named data block shared between loaders through ILoaderBridge, which stores it under getName().
 * getValue must return a non-null JSON object.
 */
package com.nd.apm.bridge;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONObject;

@Keep
public abstract class ILoaderShareBlock {

    private String blockName;

    public ILoaderShareBlock(String blockName) {
        this.blockName = blockName;
    }

    public String getName() {
        return blockName;
    }

    @NonNull
    public abstract JSONObject getValue(String fieldName);
}
