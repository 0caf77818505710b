/*
 * Supplies a CustomGroupManager by calling CustomGroupModule.getCustomGroupManager() on each
 * get(), with no further dependency.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.CustomGroupManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 自定义分组类管理 */
public final class CustomGroupModule_GetCustomGroupManagerFactory
    implements Factory<CustomGroupManager> {
  private final CustomGroupModule module;

  public CustomGroupModule_GetCustomGroupManagerFactory(CustomGroupModule module) {
    this.module = module;
  }

  @Override
  public CustomGroupManager get() {
    // Nothing is cached here, so whether callers share one manager is decided by the module.
    CustomGroupManager provided = module.getCustomGroupManager();
    // A null manager throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CustomGroupManager> create(CustomGroupModule module) {
    return new CustomGroupModule_GetCustomGroupManagerFactory(module);
  }
}
