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

import dagger.b;
import dagger.internal.c;
import dagger.internal.d;

import javax.inject.a;

/**
 * Fills the six request API fields of an existing OrgApiRepository, all from one OrgApiModule.
 */
public final class DaggerOrgApiCmp implements OrgApiCmp {
  private a<InstitutionApi> getInstitutionProvider;

  private a<OrganizationApi> getOrganizationProvider;

  private a<NodeApi> getNodeDaoProvider;

  private a<TagApi> getTagDaoProvider;

  private a<UserApi> getUserDaoProvider;

  private a<SearchApi> getSearchApiProvider;

  private b<OrgApiRepository> orgApiRepositoryMembersInjector;

  public static Builder builder() {
    return new Builder();
  }

  public static OrgApiCmp create() {
    return builder().build();
  }

  /**
   * Each provider is assigned before it is handed to the members injector at the end.
   */
  private void initialize(final Builder builder) {

    this.getInstitutionProvider =
        d.a(OrgApiModule_GetInstitutionFactory.create(builder.orgApiModule));

    this.getOrganizationProvider =
        d.a(OrgApiModule_GetOrganizationFactory.create(builder.orgApiModule));

    this.getNodeDaoProvider = d.a(OrgApiModule_GetNodeDaoFactory.create(builder.orgApiModule));

    this.getTagDaoProvider = d.a(OrgApiModule_GetTagDaoFactory.create(builder.orgApiModule));

    this.getUserDaoProvider = d.a(OrgApiModule_GetUserDaoFactory.create(builder.orgApiModule));

    this.getSearchApiProvider = d.a(OrgApiModule_GetSearchApiFactory.create(builder.orgApiModule));

    // The providers are passed by position, so their order must match the parameters of
    // OrgApiRepository_MembersInjector.create.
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
    // Sets fields on a repository created elsewhere. The repository itself is not constructed
    // here.
    orgApiRepositoryMembersInjector.injectMembers(orgApiRepository);
  }

  private DaggerOrgApiCmp(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private OrgApiModule orgApiModule;

    private Builder() {}

    public Builder orgApiModule(OrgApiModule orgApiModule) {
      c.a(orgApiModule);
      this.orgApiModule = orgApiModule;
      return this;
    }

    /**
     * Without a module, a new OrgApiModule is used, so create() and builder().build() give the
     * same wiring.
     */
    public OrgApiCmp build() {
      if (orgApiModule == null) {
        this.orgApiModule = new OrgApiModule();
      }
      return new DaggerOrgApiCmp(this);
    }
  }
}
