/*
 * Dagger component that injects a PersonUser using only the bindings ApiRepositoryCmp exposes.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.PersonUser;

import dagger.Component;

/**
 * Injects PersonUser.
 */
@Component(dependencies = ApiRepositoryCmp.class)
public interface PersonUserCmp {

    void inject(PersonUser personUser);
}
