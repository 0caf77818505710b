/*
 * Dagger component that injects an OrgApiRepository using only OrgApiModule, with no dependency on
 * another component.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.di.module.OrgApiModule;
import com.nd.uc.account.internal.net.OrgApiRepository;

import dagger.Component;

/**
 * Injects OrgApiRepository.
 */
@Component(modules = OrgApiModule.class)
public interface OrgApiCmp {

    void inject(OrgApiRepository orgApiRepository);
}
