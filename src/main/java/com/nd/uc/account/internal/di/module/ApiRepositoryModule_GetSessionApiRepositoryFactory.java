/*
 * Dagger Factory that yields a SessionApiRepository by calling getSessionApiRepository on its
 * module; each get() calls the module again, leaving scoping to whatever wraps the factory.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.SessionApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiRepositoryModule_GetSessionApiRepositoryFactory
    implements Factory<SessionApiRepository> {
  private final ApiRepositoryModule module;

  public ApiRepositoryModule_GetSessionApiRepositoryFactory(ApiRepositoryModule module) {
    this.module = module;
  }

  @Override
  public SessionApiRepository get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getSessionApiRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionApiRepository> create(ApiRepositoryModule module) {
    return new ApiRepositoryModule_GetSessionApiRepositoryFactory(module);
  }
}
