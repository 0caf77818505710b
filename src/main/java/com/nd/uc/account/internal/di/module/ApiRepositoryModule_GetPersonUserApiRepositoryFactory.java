/*
 * Dagger Factory that yields a PersonUserApiRepository by calling getPersonUserApiRepository on
 * the module given to create; it keeps no instance, so a wrapper must do any caching.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.PersonUserApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetPersonUserApiRepositoryFactory
    implements Factory<PersonUserApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetPersonUserApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public PersonUserApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getPersonUserApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersonUserApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetPersonUserApiRepositoryFactory(module);
  }
}
