/*
 * Dagger component that injects an OtherManager using only the bindings ApiRepositoryCmp exposes.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.OtherManager;

import dagger.Component;

/**
 * Injects OtherManager.
 */
@Component(dependencies = ApiRepositoryCmp.class)
public interface OtherCmp {

    void inject(OtherManager otherManager);
}
