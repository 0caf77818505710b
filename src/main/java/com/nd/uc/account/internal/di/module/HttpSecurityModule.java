/*
 * Dagger module providing an HttpSecurityHelper. It is unscoped, so every injection builds a new
 * helper.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.HttpSecurityHelper;

import dagger.Module;
import dagger.Provides;

/** 请求签名 */
@Module
public class HttpSecurityModule {

    @Provides
    HttpSecurityHelper httpSecurityHelper() {
        return new HttpSecurityHelper();
    }
}
