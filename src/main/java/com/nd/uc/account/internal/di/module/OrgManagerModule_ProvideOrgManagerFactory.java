/*
 * Supplies a ConditionManager through OrgManagerModule.provideOrgManager(), which constructs a new
 * one per call; sharing within OrgManagerScope relies on that method's scope annotation.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.ConditionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrgManagerModule_ProvideOrgManagerFactory implements Factory<ConditionManager> {
  private final OrgManagerModule module;

  public OrgManagerModule_ProvideOrgManagerFactory(OrgManagerModule module) {
    this.module = module;
  }

  @Override
  public ConditionManager get() {
    // Nothing is stored here, so each get() returns a new ConditionManager.
    ConditionManager provided = module.provideOrgManager();
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<ConditionManager> create(OrgManagerModule module) {
    return new OrgManagerModule_ProvideOrgManagerFactory(module);
  }
}
