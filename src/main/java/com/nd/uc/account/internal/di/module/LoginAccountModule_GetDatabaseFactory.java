/*
 * Supplies a connected Database: get() takes a Context and a LoginAccountConfig from their
 * providers and passes them to LoginAccountModule.getDatabase, which creates a Database and
 * connects it with both.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.nd.uc.account.internal.database.Database;
import com.nd.uc.account.internal.database.config.LoginAccountConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** 数据库 */
public final class LoginAccountModule_GetDatabaseFactory implements Factory<Database> {
  private final LoginAccountModule module;

  /**
   * Asked on each get(), together with configProvider, so each call opens a new Database
   * connection.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LoginAccountConfig> configProvider;

  public LoginAccountModule_GetDatabaseFactory(
      LoginAccountModule module,
      Provider<Context> contextProvider,
      Provider<LoginAccountConfig> configProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public Database get() {
    // Context is the first argument and config the second, matching getDatabase(Context,
    // LoginAccountConfig).
    Database provided = module.getDatabase(contextProvider.get(), configProvider.get());
    // A null Database throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<Database> create(
      LoginAccountModule module,
      Provider<Context> contextProvider,
      Provider<LoginAccountConfig> configProvider) {
    return new LoginAccountModule_GetDatabaseFactory(module, contextProvider, configProvider);
  }
}
