/*
 * Dagger component that fills the injectable members of an AuthenticationManager, using the
 * bindings ApiRepositoryCmp exposes and the DAO from AuthenticationModule.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.di.module.AuthenticationModule;

import dagger.Component;

/**
 * Injects AuthenticationManager.
 */
@Component(dependencies = ApiRepositoryCmp.class, modules = AuthenticationModule.class)
public interface AuthenticationCmp {

    void inject(AuthenticationManager authenticationManager);
}
