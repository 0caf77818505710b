package com.nd.uc.account.internal.database.config;

import com.nd.uc.account.internal.database.base.DatabaseConfig;

/**
 * The data cache database of institution, org, node and user data: table cache.
 */
public class DataCacheConfig implements DatabaseConfig {

    @Override
    public String getDatabaseName() {
        return "UcCache.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public String getDatabaseFolder() {
        return null;
    }
}
