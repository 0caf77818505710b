/*
 * Supplies a SensitiveLooker: get() takes ConfigurationParams from its provider and passes them to
 * SensitiveLookerModule.provideSensitiveLooker, returning whatever that method builds from the
 * configuration.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.helper.SensitiveLooker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SensitiveLookerModule_ProvideSensitiveLookerFactory
    implements Factory<SensitiveLooker> {
  private final SensitiveLookerModule module;

  /**
   * Read afresh on every get().
   */
  private final Provider<ConfigurationParams> paramsProvider;

  public SensitiveLookerModule_ProvideSensitiveLookerFactory(
      SensitiveLookerModule module, Provider<ConfigurationParams> paramsProvider) {
    this.module = module;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public SensitiveLooker get() {
    SensitiveLooker provided = module.provideSensitiveLooker(paramsProvider.get());
    // A null looker throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Static entry point equivalent to the constructor, taking the module and params provider in the
   * same order.
   */
  public static Factory<SensitiveLooker> create(
      SensitiveLookerModule module, Provider<ConfigurationParams> paramsProvider) {
    return new SensitiveLookerModule_ProvideSensitiveLookerFactory(module, paramsProvider);
  }
}
