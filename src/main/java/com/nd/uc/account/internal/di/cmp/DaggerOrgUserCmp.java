/*
 * Wires OrgUser instances: build() requires an ApiRepositoryCmp, initialize wraps it in a
 * provider, and inject passes that provider's OrgUserApiRepository to OrgUser_MembersInjector.
 * Nothing is cached here, so each injection asks ApiRepositoryCmp for the repository again.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.OrgUser;
import com.nd.uc.account.internal.OrgUser_MembersInjector;
import com.nd.uc.account.internal.net.OrgUserApiRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerOrgUserCmp implements OrgUserCmp {
  private Provider<OrgUserApiRepository> getOrgUserApiRepositoryProvider;

  private MembersInjector<OrgUser> orgUserMembersInjector;

  private DaggerOrgUserCmp(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getOrgUserApiRepositoryProvider =
        new Factory<OrgUserApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public OrgUserApiRepository get() {
            // checkNotNull turns a null repository from ApiRepositoryCmp into a
            // NullPointerException with this message, so an OrgUser is never injected with null.
            return Preconditions.checkNotNull(
                apiRepositoryCmp.getOrgUserApiRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Must come after the provider is assigned, because create captures the provider reference at
    // this point.
    this.orgUserMembersInjector =
        OrgUser_MembersInjector.create(getOrgUserApiRepositoryProvider);
  }

  @Override
  public void inject(OrgUser orgUser) {
    orgUserMembersInjector.injectMembers(orgUser);
  }

  public static final class Builder {
    private ApiRepositoryCmp apiRepositoryCmp;

    private Builder() {}

    public OrgUserCmp build() {
      // apiRepositoryCmp has no default; calling build() before apiRepositoryCmp(...) throws
      // IllegalStateException.
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerOrgUserCmp(this);
    }

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      this.apiRepositoryCmp = Preconditions.checkNotNull(apiRepositoryCmp);
      return this;
    }
  }
}
