/*
 * Builds the login-account storage chain: a new LoginAccountConfig and the Context from the
 * included ContextModule go into getDatabase, whose connected Database then yields a
 * LoginAccountDao for LoginAccountDb. Only the DAO is @Singleton.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nd.uc.account.internal.bean.db.LoginAccountDb;
import com.nd.uc.account.internal.database.Database;
import com.nd.uc.account.internal.database.config.LoginAccountConfig;
import com.nd.uc.account.internal.database.dao.LoginAccountDao;

import dagger.Module;
import dagger.Provides;

import java.sql.SQLException;
import java.util.Objects;

import javax.inject.Singleton;

/** 登录用户数据库依赖 */
@Module(includes = ContextModule.class)
public class LoginAccountModule {

    /** 数据库配置 */
    @Provides
    LoginAccountConfig getConfig() {
        return new LoginAccountConfig();
    }

    /** 数据库 */
    @Provides
    Database getDatabase(Context context, LoginAccountConfig config) {
        Database database = new Database();
        // Connected before return, since the DAO provider calls createDao on it at once.
        database.connect(context, config);

        return database;
    }

    /** 登录用户dao */
    @Provides
    @Singleton
    LoginAccountDao getLoginAccountDao(Database database) {
        RuntimeExceptionDao dao = null;
        try {
            dao = database.createDao(LoginAccountDb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A SQLException is only printed, leaving dao null, so requireNonNull then throws
        // NullPointerException.
        return new LoginAccountDao(Objects.requireNonNull(dao));
    }
}
