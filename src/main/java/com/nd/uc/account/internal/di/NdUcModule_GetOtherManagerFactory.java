/*
 * Turns NdUcModule.getOtherManager into a Dagger Factory used by DaggerNdUcCmp, with each get()
 * building a new OtherManager through the module.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.OtherManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetOtherManagerFactory implements Factory<OtherManager> {
  private final NdUcModule module;

  public NdUcModule_GetOtherManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public OtherManager get() {
    OtherManager result = module.getOtherManager();
    // Fails with NullPointerException and this message when the module returns null.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<OtherManager> create(NdUcModule module) {
    return new NdUcModule_GetOtherManagerFactory(module);
  }
}
