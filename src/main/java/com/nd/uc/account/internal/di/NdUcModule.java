package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.AccountManager;
import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.ComponentConfigManager;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.SessionManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class NdUcModule {

    /**
     * 注释表明任何接口类型在全局是单例
     * {@link Singleton}
     *     Singleton is a scope anyone can use, but that has special meaning to the Component Graph. The @Singleton annotation on a Component class signals to Dagger that the generated component should return to the same instance of the bindings each time they are requested:
     */
    @Provides
    @Singleton
    AccountManager getAccountManager() {
        return new AccountManager();
    }

    @Provides
    @Singleton
    AuthenticationManager getAuthenticationManager() {
        return new AuthenticationManager();
    }

    @Provides
    @Singleton
    ComponentConfigManager getComponentConfigManager() {
        return new ComponentConfigManager();
    }

    @Provides
    @Singleton
    OrgManager getOrgManager() {
        return new OrgManager();
    }

    @Provides
    @Singleton
    OtherManager getOtherManager() {
        return new OtherManager();
    }

    @Provides
    @Singleton
    SessionManager getSessionManager() {
        return new SessionManager();
    }
}
