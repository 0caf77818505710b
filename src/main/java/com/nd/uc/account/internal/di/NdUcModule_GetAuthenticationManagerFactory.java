/*
 * Wraps NdUcModule.getAuthenticationManager as a Dagger Factory; get() itself caches nothing,
 * since the caching comes from the DoubleCheck wrapper in DaggerNdUcCmp.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.AuthenticationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetAuthenticationManagerFactory implements Factory<AuthenticationManager> {
  private final NdUcModule module;

  public NdUcModule_GetAuthenticationManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public AuthenticationManager get() {
    AuthenticationManager result = module.getAuthenticationManager();
    // Rejects a null result with NullPointerException carrying this message.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<AuthenticationManager> create(NdUcModule module) {
    return new NdUcModule_GetAuthenticationManagerFactory(module);
  }
}
