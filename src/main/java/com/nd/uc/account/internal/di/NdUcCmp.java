/*
 * Dagger component built from NdUcModule that hands out the six managers; the @Singleton scope
 * makes each singleton-scoped binding once per component instance.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.AccountManager;
import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.ComponentConfigManager;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.SessionManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The managers that NdUc hands out, one each.
 */
@Singleton
@Component(modules = NdUcModule.class)
public interface NdUcCmp {

    /**
     * Dagger generates the body of each getter from bindings in NdUcModule or from injectable
     * constructors.
     */
    AccountManager getAccountManager();

    AuthenticationManager getAuthenticationManager();

    ComponentConfigManager getComponentConfigManager();

    OrgManager getOrgManager();

    OtherManager getOtherManager();

    SessionManager getSessionManager();
}
