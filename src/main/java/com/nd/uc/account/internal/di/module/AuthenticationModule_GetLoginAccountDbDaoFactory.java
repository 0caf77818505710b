/*
 * Dagger Factory that yields a LoginAccountDbDao by calling getLoginAccountDbDao on the
 * AuthenticationModule it holds; nothing is cached, so each get() calls the module again.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthenticationModule_GetLoginAccountDbDaoFactory
    implements Factory<LoginAccountDbDao> {
  private final AuthenticationModule module;

  public AuthenticationModule_GetLoginAccountDbDaoFactory(AuthenticationModule module) {
    this.module = module;
  }

  @Override
  public LoginAccountDbDao get() {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getLoginAccountDbDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginAccountDbDao> create(AuthenticationModule module) {
    return new AuthenticationModule_GetLoginAccountDbDaoFactory(module);
  }
}
