/*
 * Dagger component that injects an OrgUser using only the bindings ApiRepositoryCmp exposes.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.OrgUser;

import dagger.Component;

/**
 * Injects OrgUser.
 */
@Component(dependencies = ApiRepositoryCmp.class)
public interface OrgUserCmp {

    void inject(OrgUser orgUser);
}
