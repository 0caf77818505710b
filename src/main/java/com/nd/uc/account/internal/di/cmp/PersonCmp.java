/*
 * Dagger component that injects an AccountManager using only the bindings ApiRepositoryCmp
 * exposes.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.AccountManager;

import dagger.Component;

/**
 * Injects AccountManager.
 */
@Component(dependencies = ApiRepositoryCmp.class)
public interface PersonCmp {

    void inject(AccountManager accountManager);
}
