/*
 * Bridge handed to each loader in onCreate. It exposes the current PlutoApmConfig and a registry
 * of named share blocks that loaders publish and look up. Subclasses decide how a new config is
 * applied in updatePlutoApmConfig.
 */
package com.nd.apm.bridge;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.nd.apm.PlutoApmConfig;

import java.util.HashMap;
import java.util.Map;

@Keep
public abstract class ILoaderBridge {
    public Map<String, ILoaderShareBlock> iLoaderShareBlockMap;
    protected PlutoApmConfig plutoApmConfig;

    public ILoaderBridge(PlutoApmConfig plutoApmConfig) {
        this.plutoApmConfig = plutoApmConfig;
    }

    public PlutoApmConfig getPlutoApmConfig() {
        return plutoApmConfig;
    }

    @Nullable
    public ILoaderShareBlock getShareBlock(String blockName) {
        if (iLoaderShareBlockMap != null) {
            return iLoaderShareBlockMap.get(blockName);
        }

        return null;
    }

    public void registerShareBlock(ILoaderShareBlock iLoaderShareBlock) {
        // The map is created on the first registration; until then lookups return null and
        // unregistering does nothing.
        if (iLoaderShareBlockMap == null) {
            iLoaderShareBlockMap = new HashMap<>();
        }

        // Blocks are keyed by name, so registering another block with the same name replaces the
        // earlier one.
        iLoaderShareBlockMap.put(iLoaderShareBlock.getName(), iLoaderShareBlock);
    }

    public void unregisterShareBlock(String blockName) {
        if (iLoaderShareBlockMap != null) {
            iLoaderShareBlockMap.remove(blockName);
        }
    }

    public abstract void updatePlutoApmConfig(PlutoApmConfig plutoApmConfig);
}
