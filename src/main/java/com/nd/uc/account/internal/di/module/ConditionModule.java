/*
 * Dagger module providing a ConditionManager. It is unscoped, so it creates a new manager for
 * every request.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.ConditionManager;

import dagger.Module;
import dagger.Provides;

/** 条件组管理 */
@Module
public class ConditionModule {

    @Provides
    ConditionManager getConditionManager() {
        return new ConditionManager();
    }
}
