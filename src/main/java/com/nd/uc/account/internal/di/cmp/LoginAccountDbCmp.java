/*
 * Dagger component that injects a LoginAccountHandler from LoginAccountModule and ContextModule.
 * Because it is marked @Singleton, any singleton-scoped bindings in those modules are shared
 * within one component instance.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.database.handler.LoginAccountHandler;
import com.nd.uc.account.internal.di.module.ContextModule;
import com.nd.uc.account.internal.di.module.LoginAccountModule;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injects LoginAccountHandler.
 */
@Singleton
@Component(modules = {LoginAccountModule.class, ContextModule.class})
public interface LoginAccountDbCmp {

    void inject(LoginAccountHandler loginAccountHandler);
}
