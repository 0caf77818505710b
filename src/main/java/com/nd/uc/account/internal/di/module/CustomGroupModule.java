/*
 * Dagger module providing a CustomGroupManager. It is unscoped, so it creates a new manager for
 * every request.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.CustomGroupManager;

import dagger.Module;
import dagger.Provides;

/** 自定义分组管理 */
@Module
public class CustomGroupModule {

    @Provides
    CustomGroupManager getCustomGroupManager() {
        return new CustomGroupManager();
    }
}
