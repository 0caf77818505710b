/*
 * Wires PersonUser instances: build() requires an ApiRepositoryCmp, initialize wraps it in a
 * provider, and inject passes that provider's PersonUserApiRepository to
 * PersonUser_MembersInjector. Nothing is cached in this class, so each injection asks
 * ApiRepositoryCmp for the repository again, and sharing depends on that component.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.PersonUser;
import com.nd.uc.account.internal.PersonUser_MembersInjector;
import com.nd.uc.account.internal.net.PersonUserApiRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPersonUserCmp implements PersonUserCmp {
  private Provider<PersonUserApiRepository> getPersonUserApiRepositoryProvider;

  private MembersInjector<PersonUser> personUserMembersInjector;

  private DaggerPersonUserCmp(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getPersonUserApiRepositoryProvider =
        new Factory<PersonUserApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public PersonUserApiRepository get() {
            // checkNotNull turns a null repository from ApiRepositoryCmp into a
            // NullPointerException with this message, so PersonUser never receives null.
            return Preconditions.checkNotNull(
                apiRepositoryCmp.getPersonUserApiRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Created after the provider is assigned, because create captures the provider reference
    // passed here.
    this.personUserMembersInjector =
        PersonUser_MembersInjector.create(getPersonUserApiRepositoryProvider);
  }

  @Override
  public void inject(PersonUser personUser) {
    personUserMembersInjector.injectMembers(personUser);
  }

  public static final class Builder {
    private ApiRepositoryCmp apiRepositoryCmp;

    private Builder() {}

    public PersonUserCmp build() {
      // apiRepositoryCmp has no default; omitting it makes build() throw IllegalStateException.
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerPersonUserCmp(this);
    }

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      this.apiRepositoryCmp = Preconditions.checkNotNull(apiRepositoryCmp);
      return this;
    }
  }
}
