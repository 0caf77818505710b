/*
 * Dagger Factory that produces an AccountApiRepository by calling getAccountApiRepository on the
 * module it was created with; it adds no caching, so scoping is left to whatever wraps it.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.AccountApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetAccountApiRepositoryFactory
    implements Factory<AccountApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetAccountApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public AccountApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getAccountApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetAccountApiRepositoryFactory(module);
  }
}
