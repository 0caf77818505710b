/*
 * Supplies the DegradeWrapper for HTTP degrade handling: get() pulls ConfigurationParams from its
 * provider and passes them to DegradeModule.getDegradeHelper, returning that wrapper.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Http降级帮助类 */
public final class DegradeModule_GetDegradeHelperFactory implements Factory<DegradeWrapper> {
  private final DegradeModule module;

  /**
   * Asked on every get(), so each call hands the module the params current at that moment.
   */
  private final Provider<ConfigurationParams> paramsProvider;

  public DegradeModule_GetDegradeHelperFactory(
      DegradeModule module, Provider<ConfigurationParams> paramsProvider) {
    this.module = module;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public DegradeWrapper get() {
    DegradeWrapper provided = module.getDegradeHelper(paramsProvider.get());
    // A null wrapper throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<DegradeWrapper> create(
      DegradeModule module, Provider<ConfigurationParams> paramsProvider) {
    return new DegradeModule_GetDegradeHelperFactory(module, paramsProvider);
  }
}
