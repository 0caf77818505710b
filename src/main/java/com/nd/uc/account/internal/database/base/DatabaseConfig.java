package com.nd.uc.account.internal.database.base;

/**
 * Name, version and folder of one SQLite database that Database connects to.
 */
public interface DatabaseConfig {

    String getDatabaseName();

    int getDatabaseVersion();

    /**
     * A folder to keep the file in, or null for the app's database folder.
     */
    String getDatabaseFolder();
}
