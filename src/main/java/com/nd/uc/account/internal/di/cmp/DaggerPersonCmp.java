/*
 * Component for AccountManager whose inject uses Dagger's no-op MembersInjector, so it leaves the
 * passed AccountManager unchanged. build() still demands an ApiRepositoryCmp and throws
 * IllegalStateException without one, although the constructor keeps nothing from the Builder.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.AccountManager;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

public final class DaggerPersonCmp implements PersonCmp {
  private DaggerPersonCmp(Builder builder) {
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AccountManager accountManager) {
    MembersInjectors.<AccountManager>noOp().injectMembers(accountManager);
  }

  public static final class Builder {
    private ApiRepositoryCmp apiRepositoryCmp;

    private Builder() {}

    public PersonCmp build() {
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerPersonCmp(this);
    }

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      this.apiRepositoryCmp = Preconditions.checkNotNull(apiRepositoryCmp);
      return this;
    }
  }
}
