/*
 * Exposes NdUcModule.getComponentConfigManager as a Dagger Factory for DaggerNdUcCmp; every get()
 * calls the module, which returns a freshly built ComponentConfigManager.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.ComponentConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetComponentConfigManagerFactory implements Factory<ComponentConfigManager> {
  private final NdUcModule module;

  public NdUcModule_GetComponentConfigManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public ComponentConfigManager get() {
    ComponentConfigManager result = module.getComponentConfigManager();
    // If the module returns null, this throws NullPointerException instead of returning it.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<ComponentConfigManager> create(NdUcModule module) {
    return new NdUcModule_GetComponentConfigManagerFactory(module);
  }
}
