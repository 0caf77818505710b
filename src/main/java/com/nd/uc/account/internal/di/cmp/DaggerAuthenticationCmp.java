package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.AuthenticationManager_MembersInjector;
import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;
import com.nd.uc.account.internal.di.module.AuthenticationModule;
import com.nd.uc.account.internal.di.module.AuthenticationModule_GetLoginAccountDbDaoFactory;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;

import dagger.b;
import dagger.internal.c;
import dagger.internal.d;

import javax.inject.a;

/**
 * Injects the fields of an existing AuthenticationManager, using an ApiRepositoryCmp and an
 * AuthenticationModule.
 */
public final class DaggerAuthenticationCmp implements AuthenticationCmp {
  private a<AuthenticationApiRepository> getAuthenticationManagerProvider;

  private a<LoginAccountDbDao> getLoginAccountDbDaoProvider;

  private b<AuthenticationManager> authenticationManagerMembersInjector;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Delegates to the ApiRepositoryCmp captured from the builder when initialize runs. The
    // repository is fetched from it on each get, not here.
    this.getAuthenticationManagerProvider =
        new dagger.internal.b<AuthenticationApiRepository>() {
          private final ApiRepositoryCmp apiRepositoryCmp = builder.apiRepositoryCmp;

          @Override
          public AuthenticationApiRepository get() {
            // The message states that a null repository from this non-@Nullable component method
            // is not accepted.
            return c.b(
                apiRepositoryCmp.getAuthenticationManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getLoginAccountDbDaoProvider =
        d.a(AuthenticationModule_GetLoginAccountDbDaoFactory.create(builder.authenticationModule));

    // Both providers must be assigned above this line. A field still unset here would be passed as
    // null.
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
      c.a(apiRepositoryCmp);
      this.apiRepositoryCmp = apiRepositoryCmp;
      return this;
    }

    public Builder authenticationModule(AuthenticationModule authenticationModule) {
      c.a(authenticationModule);
      this.authenticationModule = authenticationModule;
      return this;
    }

    /**
     * The module falls back to a default. The ApiRepositoryCmp has no default, and build throws
     * IllegalStateException without it.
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
