/*
 * Supplies a ConditionManager by calling ConditionModule.getConditionManager() on each get(); it
 * needs no other dependency.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.ConditionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 条件管理 */
public final class ConditionModule_GetConditionManagerFactory implements Factory<ConditionManager> {
  private final ConditionModule module;

  public ConditionModule_GetConditionManagerFactory(ConditionModule module) {
    this.module = module;
  }

  @Override
  public ConditionManager get() {
    // No instance is kept here; any reuse across calls depends on the module.
    ConditionManager provided = module.getConditionManager();
    // A null manager throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<ConditionManager> create(ConditionModule module) {
    return new ConditionModule_GetConditionManagerFactory(module);
  }
}
