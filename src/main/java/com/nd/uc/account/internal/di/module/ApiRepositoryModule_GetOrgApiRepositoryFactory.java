/*
 * Dagger Factory that yields an OrgApiRepository by calling getOrgApiRepository on the module
 * passed to create; it holds no instance itself, so a wrapper must do any caching.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.OrgApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetOrgApiRepositoryFactory
    implements Factory<OrgApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetOrgApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public OrgApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getOrgApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OrgApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetOrgApiRepositoryFactory(module);
  }
}
