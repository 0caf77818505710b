/*
 * Supplies a SharedPreferencesUtil to Dagger's object graph. On each get() call it resolves a
 * Context from the held provider and passes it to the module's getSharedPreferences method. A null
 * result throws an exception instead of being returned, and create() pairs a module with its
 * Context provider.
 */
package com.nd.uc.account.internal.di.module;

import android.content.Context;

import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesModule_GetSharedPreferencesFactory implements Factory<SharedPreferencesUtil> {
  private final SharedPreferencesModule module;

  private final Provider<Context> contextProvider;

  public SharedPreferencesModule_GetSharedPreferencesFactory(SharedPreferencesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesUtil get() {
    // The Context is fetched only here, so the provider is not touched until a
    // SharedPreferencesUtil is actually requested.
    SharedPreferencesUtil sharedPreferences = module.getSharedPreferences(contextProvider.get());
    Preconditions.checkNotNull(sharedPreferences, "Cannot return null from a non-@Nullable @Provides method");
    return sharedPreferences;
  }

  public static Factory<SharedPreferencesUtil> create(SharedPreferencesModule module,
      Provider<Context> contextProvider) {
    return new SharedPreferencesModule_GetSharedPreferencesFactory(module, contextProvider);
  }
}
