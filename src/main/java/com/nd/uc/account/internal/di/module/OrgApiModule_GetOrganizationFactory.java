/*
 * Supplies an OrganizationApi by calling OrgApiModule.getOrganization(), which constructs a new
 * one per call; sharing one instance relies on that method's @Singleton scope in the component.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.organization.OrganizationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 组织机构类 */
public final class OrgApiModule_GetOrganizationFactory implements Factory<OrganizationApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetOrganizationFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public OrganizationApi get() {
    OrganizationApi provided = module.getOrganization();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<OrganizationApi> create(OrgApiModule module) {
    return new OrgApiModule_GetOrganizationFactory(module);
  }
}
