/*
 * Supplies the current organization ID as a Long to injected code: get() takes an
 * AuthenticationManager from its provider, passes it to CommonParamsModule.getCurrentOrgId and
 * returns the result unchanged.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.AuthenticationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** 当前组织机构ID */
public final class CommonParamsModule_GetCurrentOrgIdFactory implements Factory<Long> {
  private final CommonParamsModule module;

  private final Provider<AuthenticationManager> authenticationManagerProvider;

  public CommonParamsModule_GetCurrentOrgIdFactory(
      CommonParamsModule module,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    this.module = module;
    this.authenticationManagerProvider = authenticationManagerProvider;
  }

  @Override
  public Long get() {
    // Nothing is cached here, so each get() asks the module again and fetches a manager from the
    // provider again.
    Long provided = module.getCurrentOrgId(authenticationManagerProvider.get());
    // A null ID stops here with a NullPointerException carrying this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<Long> create(
      CommonParamsModule module,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    return new CommonParamsModule_GetCurrentOrgIdFactory(module, authenticationManagerProvider);
  }
}
