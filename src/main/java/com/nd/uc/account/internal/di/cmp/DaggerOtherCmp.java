/*
 * Wires OtherManager instances: build() requires an ApiRepositoryCmp, initialize wraps it in a
 * provider, and inject passes that provider's OtherApiRepository to OtherManager_MembersInjector.
 * No caching happens here, so every injection asks ApiRepositoryCmp for the repository again.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.OtherManager_MembersInjector;
import com.nd.uc.account.internal.net.OtherApiRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerOtherCmp implements OtherCmp {
  private Provider<OtherApiRepository> getOtherApiRepositoryProvider;

  private MembersInjector<OtherManager> otherManagerMembersInjector;

  private DaggerOtherCmp(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getOtherApiRepositoryProvider =
        new Factory<OtherApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public OtherApiRepository get() {
            // A null from ApiRepositoryCmp becomes a NullPointerException with this message
            // instead of a null field in OtherManager.
            return Preconditions.checkNotNull(
                apiRepositoryCmp.getOtherApiRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Must follow the provider assignment, since create captures the provider reference it is
    // given.
    this.otherManagerMembersInjector =
        OtherManager_MembersInjector.create(getOtherApiRepositoryProvider);
  }

  @Override
  public void inject(OtherManager otherManager) {
    otherManagerMembersInjector.injectMembers(otherManager);
  }

  public static final class Builder {
    private ApiRepositoryCmp apiRepositoryCmp;

    private Builder() {}

    public OtherCmp build() {
      // apiRepositoryCmp has no default, so build() without it throws IllegalStateException.
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerOtherCmp(this);
    }

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      this.apiRepositoryCmp = Preconditions.checkNotNull(apiRepositoryCmp);
      return this;
    }
  }
}
