/*
 * Names the login-account SQLite file UcAccount.db and gives its schema version; a null folder
 * means the app's default database folder.
 */
package com.nd.uc.account.internal.database.config;

import com.nd.uc.account.internal.database.base.DatabaseConfig;

/**
 * The login-account database: table login_info, schema version 5 (DatabaseHelper's migrations).
 */
public class LoginAccountConfig implements DatabaseConfig {

    @Override
    public String getDatabaseName() {
        return "UcAccount.db";
    }

    @Override
    public int getDatabaseVersion() {
        // The class comment ties this number to the migrations, so change the two together.
        return 5;
    }

    @Override
    public String getDatabaseFolder() {
        return null;
    }
}
