/*
 * Supplies the institution ID as a Long: get() fetches an OrgManager from its provider, hands it
 * to CommonParamsModule.getInstId and returns that value.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.OrgManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** 机构ID */
public final class CommonParamsModule_GetInstIdFactory implements Factory<Long> {
  private final CommonParamsModule module;

  private final Provider<OrgManager> orgManagerProvider;

  public CommonParamsModule_GetInstIdFactory(
      CommonParamsModule module, Provider<OrgManager> orgManagerProvider) {
    this.module = module;
    this.orgManagerProvider = orgManagerProvider;
  }

  @Override
  public Long get() {
    // The OrgManager is requested on each call, so the ID is read anew every time rather than
    // stored.
    Long provided = module.getInstId(orgManagerProvider.get());
    // A null ID ends in a NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<Long> create(
      CommonParamsModule module, Provider<OrgManager> orgManagerProvider) {
    return new CommonParamsModule_GetInstIdFactory(module, orgManagerProvider);
  }
}
