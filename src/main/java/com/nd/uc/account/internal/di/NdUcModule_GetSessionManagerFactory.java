/*
 * Adapts NdUcModule.getSessionManager to Dagger's Factory; each get() delegates to the module, and
 * DaggerNdUcCmp caches the first SessionManager it yields.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NdUcModule_GetSessionManagerFactory implements Factory<SessionManager> {
  private final NdUcModule module;

  public NdUcModule_GetSessionManagerFactory(NdUcModule module) {
    this.module = module;
  }

  @Override
  public SessionManager get() {
    SessionManager result = module.getSessionManager();
    // A null SessionManager is rejected with NullPointerException here.
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<SessionManager> create(NdUcModule module) {
    return new NdUcModule_GetSessionManagerFactory(module);
  }
}
