/*
 * Fills the members of an AuthenticationManager with an AuthenticationApiRepository and a
 * LoginAccountDbDao. The repository comes from a separately built ApiRepositoryCmp, which is asked
 * afresh on each get(). The DAO comes from an AuthenticationModule factory wrapped in DoubleCheck,
 * so every manager this component injects shares one DAO. build must be given the
 * ApiRepositoryCmp, while the module has a default.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.AuthenticationManager_MembersInjector;
import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;
import com.nd.uc.account.internal.di.module.AuthenticationModule;
import com.nd.uc.account.internal.di.module.AuthenticationModule_GetLoginAccountDbDaoFactory;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAuthenticationCmp implements AuthenticationCmp {
  private Provider<AuthenticationApiRepository> getAuthenticationManagerProvider;

  private Provider<LoginAccountDbDao> getLoginAccountDbDaoProvider;

  private MembersInjector<AuthenticationManager> authenticationManagerMembersInjector;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Not wrapped in DoubleCheck: each get() goes back to the ApiRepositoryCmp, so any caching is
    // up to that component.
    this.getAuthenticationManagerProvider =
        new Factory<AuthenticationApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public AuthenticationApiRepository get() {
            // A null from the other component raises NullPointerException with this message
            // instead of being injected.
            return Preconditions.checkNotNull(
                apiRepositoryCmp.getAuthenticationManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getLoginAccountDbDaoProvider =
        DoubleCheck.provider(AuthenticationModule_GetLoginAccountDbDaoFactory.create(builder.authenticationModule));

    // The injector receives the provider objects themselves, so both fields above must be assigned
    // first; reversing the order would hand it null providers.
    this.authenticationManagerMembersInjector =
        AuthenticationManager_MembersInjector.create(
            getAuthenticationManagerProvider, getLoginAccountDbDaoProvider);
  }

  @Override
  public void inject(AuthenticationManager authenticationManager) {
    authenticationManagerMembersInjector.injectMembers(authenticationManager);
  }

  private DaggerAuthenticationCmp(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private ApiRepositoryCmp apiRepositoryCmp;

    private AuthenticationModule authenticationModule;

    private Builder() {}

    public Builder apiRepositoryCmp(ApiRepositoryCmp apiRepositoryCmp) {
      Preconditions.checkNotNull(apiRepositoryCmp);
      this.apiRepositoryCmp = apiRepositoryCmp;
      return this;
    }

    public Builder authenticationModule(AuthenticationModule authenticationModule) {
      Preconditions.checkNotNull(authenticationModule);
      this.authenticationModule = authenticationModule;
      return this;
    }

    /**
     * The default module is created before the ApiRepositoryCmp check, so it stays set on this
     * builder even when build then throws.
     */
    public AuthenticationCmp build() {
      if (authenticationModule == null) {
        this.authenticationModule = new AuthenticationModule();
      }
      if (apiRepositoryCmp == null) {
        throw new IllegalStateException(
            ApiRepositoryCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerAuthenticationCmp(this);
    }
  }
}
