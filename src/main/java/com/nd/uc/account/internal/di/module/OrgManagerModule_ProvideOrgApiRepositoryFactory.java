/*
 * Supplies a CustomGroupManager through OrgManagerModule.provideOrgApiRepository(), which builds a
 * new manager per call; reuse within OrgManagerScope relies on the scope annotation on that
 * method.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.CustomGroupManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OrgManagerModule_ProvideOrgApiRepositoryFactory
    implements Factory<CustomGroupManager> {
  private final OrgManagerModule module;

  public OrgManagerModule_ProvideOrgApiRepositoryFactory(OrgManagerModule module) {
    this.module = module;
  }

  @Override
  public CustomGroupManager get() {
    // Each get() here yields a distinct manager, as the module method calls new every time.
    CustomGroupManager provided = module.provideOrgApiRepository();
    // A null manager throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CustomGroupManager> create(OrgManagerModule module) {
    return new OrgManagerModule_ProvideOrgApiRepositoryFactory(module);
  }
}
