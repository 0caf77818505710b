/*
 * Dagger Factory that yields an OtherApiRepository by calling getOtherApiRepository on its module;
 * it caches nothing, so each get() calls the module again.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.OtherApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetOtherApiRepositoryFactory
    implements Factory<OtherApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetOtherApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public OtherApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getOtherApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OtherApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetOtherApiRepositoryFactory(module);
  }
}
