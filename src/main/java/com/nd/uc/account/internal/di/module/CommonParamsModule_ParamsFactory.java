/*
 * Supplies ConfigurationParams by calling CommonParamsModule.params() on each get(), with no other
 * dependency.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 配置参数 */
public final class CommonParamsModule_ParamsFactory implements Factory<ConfigurationParams> {
  private final CommonParamsModule module;

  public CommonParamsModule_ParamsFactory(CommonParamsModule module) {
    this.module = module;
  }

  @Override
  public ConfigurationParams get() {
    // Nothing is stored here, so whether the same instance comes back each time depends on
    // params().
    ConfigurationParams provided = module.params();
    // A null result throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<ConfigurationParams> create(CommonParamsModule module) {
    return new CommonParamsModule_ParamsFactory(module);
  }
}
