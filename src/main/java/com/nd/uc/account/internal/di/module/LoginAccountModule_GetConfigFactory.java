/*
 * Supplies a LoginAccountConfig by calling LoginAccountModule.getConfig(), which builds a new one
 * on each get(), for the database factory to consume.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.database.config.LoginAccountConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 数据库配置 */
public final class LoginAccountModule_GetConfigFactory implements Factory<LoginAccountConfig> {
  private final LoginAccountModule module;

  public LoginAccountModule_GetConfigFactory(LoginAccountModule module) {
    this.module = module;
  }

  @Override
  public LoginAccountConfig get() {
    // No caching here, so every get() yields a distinct config object.
    LoginAccountConfig provided = module.getConfig();
    // A null config throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<LoginAccountConfig> create(LoginAccountModule module) {
    return new LoginAccountModule_GetConfigFactory(module);
  }
}
