/*
 * Adapts NdUcModule.getAccountManager to Dagger's Factory so DaggerNdUcCmp can wrap it in a
 * caching provider; each get() asks the module again, which builds a new AccountManager.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetAccountManagerFactory implements Factory<AccountManager> {
  private final NdUcModule module;

  public NdUcModule_GetAccountManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public AccountManager get() {
    AccountManager result = module.getAccountManager();
    // A null from the module throws NullPointerException with this message.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<AccountManager> create(NdUcModule module) {
    return new NdUcModule_GetAccountManagerFactory(module);
  }
}
