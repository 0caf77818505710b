/*
 * Wraps NdUcModule.getOrgManager in a Dagger Factory; each get() creates a new OrgManager, and
 * DaggerNdUcCmp's provider keeps the first one.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.OrgManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetOrgManagerFactory implements Factory<OrgManager> {
  private final NdUcModule module;

  public NdUcModule_GetOrgManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public OrgManager get() {
    OrgManager result = module.getOrgManager();
    // A null OrgManager from the module fails here with NullPointerException.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<OrgManager> create(NdUcModule module) {
    return new NdUcModule_GetOrgManagerFactory(module);
  }
}
