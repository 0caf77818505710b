/*
 * Builds the object graph for OrgManager: the Builder gathers an OrgManagerModule and an
 * ApiRepositoryCmp, initialize turns them into providers, and inject passes their values to an
 * existing OrgManager through OrgManager_MembersInjector. The OrgApiRepository is fetched from
 * ApiRepositoryCmp on every request. The two values from OrgManagerModule are wrapped in
 * DoubleCheck, so one component creates each once and shares it across every OrgManager it
 * injects. Call builder(), set apiRepositoryCmp, then build() before inject.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.ConditionManager;
import com.nd.uc.account.internal.CustomGroupManager;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OrgManager_MembersInjector;
import com.nd.uc.account.internal.di.module.OrgManagerModule;
import com.nd.uc.account.internal.di.module.OrgManagerModule_ProvideOrgApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.OrgManagerModule_ProvideOrgManagerFactory;
import com.nd.uc.account.internal.net.OrgApiRepository;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerOrgCmp implements OrgCmp {
  /**
   * Not cached here: each get() asks ApiRepositoryCmp again, so whether the repository is shared
   * depends on that component.
   */
  private Provider<OrgApiRepository> getOrgApiRepositoryProvider;

  private Provider<CustomGroupManager> provideOrgApiRepositoryProvider;

  private Provider<ConditionManager> provideOrgManagerProvider;

  private MembersInjector<OrgManager> orgManagerMembersInjector;

  private DaggerOrgCmp(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getOrgApiRepositoryProvider =
        new Factory<OrgApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public OrgApiRepository get() {
            // A null from ApiRepositoryCmp makes checkNotNull throw NullPointerException with this
            // message, so OrgManager is never given null.
            return Preconditions.checkNotNull(
                apiRepositoryCmp.getOrgApiRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck keeps the first value it produces, so every OrgManager injected by this
    // component gets the same CustomGroupManager; the ConditionManager below is cached the same
    // way.
    this.provideOrgApiRepositoryProvider =
        DoubleCheck.provider(OrgManagerModule_ProvideOrgApiRepositoryFactory.create(builder.orgManagerModule));

    this.provideOrgManagerProvider =
        DoubleCheck.provider(OrgManagerModule_ProvideOrgManagerFactory.create(builder.orgManagerModule));

    // Assigned last because create captures the three providers set above; creating it earlier
    // would capture null providers.
    this.orgManagerMembersInjector =
        OrgManager_MembersInjector.create(
            getOrgApiRepositoryProvider, provideOrgApiRepositoryProvider, provideOrgManagerProvider);
  }

  @Override
  public void inject(OrgManager orgManager) {
    orgManagerMembersInjector.injectMembers(orgManager);
  }

  public static final class Builder {
    private OrgManagerModule orgManagerModule;

    private ApiRepositoryCmp apiRepositoryCmp;

    private Builder() {}

    public OrgCmp build() {
      // An unset orgManagerModule falls back to a default instance.
      if (orgManagerModule == null) {
        this.orgManagerModule = new OrgManagerModule();
      }
      // apiRepositoryCmp has no default, so calling build() without setting it throws
      // IllegalStateException.
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerOrgCmp(this);
    }

    public Builder orgManagerModule(OrgManagerModule orgManagerModule) {
      this.orgManagerModule = Preconditions.checkNotNull(orgManagerModule);
      return this;
    }

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      this.apiRepositoryCmp = Preconditions.checkNotNull(apiRepositoryCmp);
      return this;
    }
  }
}
