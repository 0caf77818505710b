/*
 * Dagger component that builds a DegradeWrapper through DegradeModule, taking the
 * ConfigurationParams it needs from CommonCmp.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.di.module.DegradeModule;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;

import dagger.Component;

/**
 * The degrade helper, built from the configuration.
 */
@Component(dependencies = CommonCmp.class, modules = DegradeModule.class)
public interface DegradeCmp {

    DegradeWrapper getDegradeHelper();
}
