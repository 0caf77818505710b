/*
 * Supplies an InstitutionApi by calling OrgApiModule.getInstitution(), which builds a new one per
 * call; sharing one instance relies on the method's @Singleton scope at component level.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.institution.InstitutionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** 机构类 */
public final class OrgApiModule_GetInstitutionFactory implements Factory<InstitutionApi> {
  private final OrgApiModule module;

  public OrgApiModule_GetInstitutionFactory(OrgApiModule module) {
    this.module = module;
  }

  @Override
  public InstitutionApi get() {
    InstitutionApi provided = module.getInstitution();
    // A null API throws NullPointerException with this message.
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<InstitutionApi> create(OrgApiModule module) {
    return new OrgApiModule_GetInstitutionFactory(module);
  }
}
