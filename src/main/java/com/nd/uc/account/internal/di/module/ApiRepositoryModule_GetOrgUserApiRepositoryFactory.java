/*
 * Dagger Factory that yields an OrgUserApiRepository by calling getOrgUserApiRepository on its
 * module; each get() calls the module again, so scoping is up to whatever wraps it.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.OrgUserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetOrgUserApiRepositoryFactory
    implements Factory<OrgUserApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetOrgUserApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public OrgUserApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getOrgUserApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OrgUserApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetOrgUserApiRepositoryFactory(module);
  }
}
