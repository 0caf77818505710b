/*
 * Dagger module that supplies a LoginAccountDbDao. The binding is unscoped, so each injection
 * receives a new instance.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;

import dagger.Module;
import dagger.Provides;

/** 登录认证依赖 */
@Module
public class AuthenticationModule {

    /** 登录用户数据库 */
    @Provides
    LoginAccountDbDao getLoginAccountDbDao() {
        return new LoginAccountDbDao();
    }
}
