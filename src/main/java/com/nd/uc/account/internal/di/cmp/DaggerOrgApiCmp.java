/*
 * Fills the members of an OrgApiRepository with six request API objects: institution,
 * organization, node, tag, user and search. Each comes from a factory built on one OrgApiModule
 * and wrapped in DoubleCheck. Within one component the first request creates each object, and
 * every later injected repository receives the same instances. A second component builds its own
 * set. build supplies a default OrgApiModule when none is given.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.di.module.OrgApiModule;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetInstitutionFactory;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetNodeDaoFactory;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetOrganizationFactory;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetSearchApiFactory;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetTagDaoFactory;
import com.nd.uc.account.internal.di.module.OrgApiModule_GetUserDaoFactory;
import com.nd.uc.account.internal.net.OrgApiRepository;
import com.nd.uc.account.internal.net.OrgApiRepository_MembersInjector;
import com.nd.uc.account.internal.net.request.institution.InstitutionApi;
import com.nd.uc.account.internal.net.request.node.NodeApi;
import com.nd.uc.account.internal.net.request.organization.OrganizationApi;
import com.nd.uc.account.internal.net.request.search.SearchApi;
import com.nd.uc.account.internal.net.request.tag.TagApi;
import com.nd.uc.account.internal.net.request.user.UserApi;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerOrgApiCmp implements OrgApiCmp {
  private Provider<InstitutionApi> getInstitutionProvider;

  private Provider<OrganizationApi> getOrganizationProvider;

  private Provider<NodeApi> getNodeDaoProvider;

  private Provider<TagApi> getTagDaoProvider;

  private Provider<UserApi> getUserDaoProvider;

  private Provider<SearchApi> getSearchApiProvider;

  private MembersInjector<OrgApiRepository> orgApiRepositoryMembersInjector;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build() with a default OrgApiModule.
   */
  public static OrgApiCmp create() {
    return builder().build();
  }

  /**
   * The six API providers depend only on the module, so their order among themselves is free, but
   * all must be set before the members injector is created.
   */
  private void initialize(final Builder builder) {

    this.getInstitutionProvider =
        DoubleCheck.provider(OrgApiModule_GetInstitutionFactory.create(builder.orgApiModule));

    this.getOrganizationProvider =
        DoubleCheck.provider(OrgApiModule_GetOrganizationFactory.create(builder.orgApiModule));

    this.getNodeDaoProvider = DoubleCheck.provider(OrgApiModule_GetNodeDaoFactory.create(builder.orgApiModule));

    this.getTagDaoProvider = DoubleCheck.provider(OrgApiModule_GetTagDaoFactory.create(builder.orgApiModule));

    this.getUserDaoProvider = DoubleCheck.provider(OrgApiModule_GetUserDaoFactory.create(builder.orgApiModule));

    this.getSearchApiProvider = DoubleCheck.provider(OrgApiModule_GetSearchApiFactory.create(builder.orgApiModule));

    // The injector receives the provider objects, not instances, so no API object is created here;
    // the module is first asked when an API is first requested.
    this.orgApiRepositoryMembersInjector =
        OrgApiRepository_MembersInjector.create(
            getInstitutionProvider,
            getOrganizationProvider,
            getNodeDaoProvider,
            getTagDaoProvider,
            getUserDaoProvider,
            getSearchApiProvider);
  }

  @Override
  public void inject(OrgApiRepository orgApiRepository) {
    orgApiRepositoryMembersInjector.injectMembers(orgApiRepository);
  }

  private DaggerOrgApiCmp(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private OrgApiModule orgApiModule;

    private Builder() {}

    public Builder orgApiModule(OrgApiModule orgApiModule) {
      Preconditions.checkNotNull(orgApiModule);
      this.orgApiModule = orgApiModule;
      return this;
    }

    /**
     * The setter rejects null, so a null field here means it was never called, and a new
     * OrgApiModule is used.
     */
    public OrgApiCmp build() {
      if (orgApiModule == null) {
        this.orgApiModule = new OrgApiModule();
      }
      return new DaggerOrgApiCmp(this);
    }
  }
}
