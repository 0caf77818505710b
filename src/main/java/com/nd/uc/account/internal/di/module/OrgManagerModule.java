/*
 * Supplies a CustomGroupManager and a ConditionManager for the OrgManagerScope, each from a
 * no-argument constructor with no dependencies.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.ConditionManager;
import com.nd.uc.account.internal.CustomGroupManager;
import com.nd.uc.account.internal.di.interfaces.OrgManagerScope;

import dagger.Module;
import dagger.Provides;

/** 组织机构管理 */
@Module
public class OrgManagerModule {

    /**
     * The scope keeps one instance per scoped component.
     */
    @OrgManagerScope
    @Provides
    CustomGroupManager provideOrgApiRepository() {
        return new CustomGroupManager();
    }

    @OrgManagerScope
    @Provides
    ConditionManager provideOrgManager() {
        return new ConditionManager();
    }

}
