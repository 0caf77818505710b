/*
 * Supplies an Android Context: get() takes ConfigurationParams from its provider and passes them
 * to ContextModule.getContext, so the context is derived from the configuration rather than
 * injected directly.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** 上下文 */
public final class ContextModule_GetContextFactory implements Factory<Context> {
  private final ContextModule module;

  /**
   * Read on every get(); the Context depends on whatever params this provider returns at that
   * moment.
   */
  private final Provider<ConfigurationParams> configurationParamsProvider;

  public ContextModule_GetContextFactory(
      ContextModule module,
      Provider<ConfigurationParams> configurationParamsProvider) {
    this.module = module;
    this.configurationParamsProvider = configurationParamsProvider;
  }

  @Override
  public Context get() {
    Context provided = module.getContext(configurationParamsProvider.get());
    // A null Context throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<Context> create(
      ContextModule module,
      Provider<ConfigurationParams> configurationParamsProvider) {
    return new ContextModule_GetContextFactory(module, configurationParamsProvider);
  }
}
