/*
 * Dagger Factory for the AccountType String, calling getAccountType on the CommonParamsModule it
 * holds, so each get() reads the current ConfigurationParams value.
 */
package com.nd.uc.account.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonParamsModule_GetAccountTypeFactory implements Factory<String> {
  private final CommonParamsModule module;

  public CommonParamsModule_GetAccountTypeFactory(CommonParamsModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // A null account type in the params becomes a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getAccountType(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(CommonParamsModule module) {
    return new CommonParamsModule_GetAccountTypeFactory(module);
  }
}
