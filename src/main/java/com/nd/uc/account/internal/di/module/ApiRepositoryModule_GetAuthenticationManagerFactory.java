/*
 * Dagger Factory that produces an AuthenticationApiRepository by calling getAuthenticationManager
 * on the module it holds; each get() calls the module again, so any caching comes from the caller.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.AuthenticationApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetAuthenticationManagerFactory
    implements Factory<AuthenticationApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetAuthenticationManagerFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public AuthenticationApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getAuthenticationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthenticationApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetAuthenticationManagerFactory(module);
  }
}
