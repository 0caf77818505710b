/*
 * Builds a component that hands out seven network repository objects, each made by a factory
 * created from one shared ApiRepositoryModule. Every factory is wrapped in Dagger's DoubleCheck.
 * The first get() on a provider runs its factory, and every later call on the same component
 * returns that same object. The private constructor runs initialize once, and after that the seven
 * getters only read the providers. Two component instances each keep their own cached
 * repositories, even when they are built from the same module.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.di.module.ApiRepositoryModule;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetAccountApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetAuthenticationManagerFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetOrgApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetOrgUserApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetOtherApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetPersonUserApiRepositoryFactory;
import com.nd.uc.account.internal.di.module.ApiRepositoryModule_GetSessionApiRepositoryFactory;
import com.nd.uc.account.internal.net.AccountApiRepository;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;
import com.nd.uc.account.internal.net.OrgApiRepository;
import com.nd.uc.account.internal.net.OrgUserApiRepository;
import com.nd.uc.account.internal.net.OtherApiRepository;
import com.nd.uc.account.internal.net.PersonUserApiRepository;
import com.nd.uc.account.internal.net.SessionApiRepository;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerApiRepositoryCmp implements ApiRepositoryCmp {
  /**
   * Set once in initialize and never reassigned; the same holds for the six provider fields below.
   */
  private Provider<SessionApiRepository> getSessionApiRepositoryProvider;

  private Provider<OrgApiRepository> getOrgApiRepositoryProvider;

  private Provider<AuthenticationApiRepository> getAuthenticationManagerProvider;

  private Provider<PersonUserApiRepository> getPersonUserApiRepositoryProvider;

  private Provider<OrgUserApiRepository> getOrgUserApiRepositoryProvider;

  private Provider<OtherApiRepository> getOtherApiRepositoryProvider;

  private Provider<AccountApiRepository> getAccountApiRepositoryProvider;

  /**
   * Returns a fresh Builder each time; builders share no state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build() with no module set, so build supplies a new default
   * ApiRepositoryModule.
   */
  public static ApiRepositoryCmp create() {
    return builder().build();
  }

  /**
   * Each of the seven providers takes only the module and none depends on another, so the order of
   * these assignments does not affect results.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck makes the provider lazy: the module is not asked for an OrgApiRepository until
    // getOrgApiRepository is first called.
    this.getOrgApiRepositoryProvider =
        DoubleCheck.provider(ApiRepositoryModule_GetOrgApiRepositoryFactory.create(builder.apiRepositoryModule));

    this.getSessionApiRepositoryProvider =
        DoubleCheck.provider(ApiRepositoryModule_GetSessionApiRepositoryFactory.create(builder.apiRepositoryModule));

    this.getAuthenticationManagerProvider =
        DoubleCheck.provider(
            ApiRepositoryModule_GetAuthenticationManagerFactory.create(
                builder.apiRepositoryModule));

    this.getPersonUserApiRepositoryProvider =
        DoubleCheck.provider(
            ApiRepositoryModule_GetPersonUserApiRepositoryFactory.create(
                builder.apiRepositoryModule));

    this.getOrgUserApiRepositoryProvider =
        DoubleCheck.provider(
            ApiRepositoryModule_GetOrgUserApiRepositoryFactory.create(
                builder.apiRepositoryModule));

    this.getOtherApiRepositoryProvider =
        DoubleCheck.provider(ApiRepositoryModule_GetOtherApiRepositoryFactory.create(builder.apiRepositoryModule));

    this.getAccountApiRepositoryProvider =
        DoubleCheck.provider(ApiRepositoryModule_GetAccountApiRepositoryFactory.create(builder.apiRepositoryModule));
  }

  @Override
  public AccountApiRepository getAccountApiRepository() {
    return getAccountApiRepositoryProvider.get();
  }

  @Override
  public AuthenticationApiRepository getAuthenticationManager() {
    return getAuthenticationManagerProvider.get();
  }

  @Override
  public OrgApiRepository getOrgApiRepository() {
    return getOrgApiRepositoryProvider.get();
  }

  @Override
  public OrgUserApiRepository getOrgUserApiRepository() {
    return getOrgUserApiRepositoryProvider.get();
  }

  @Override
  public OtherApiRepository getOtherApiRepository() {
    return getOtherApiRepositoryProvider.get();
  }

  @Override
  public PersonUserApiRepository getPersonUserApiRepository() {
    return getPersonUserApiRepositoryProvider.get();
  }

  @Override
  public SessionApiRepository getSessionApiRepository() {
    return getSessionApiRepositoryProvider.get();
  }

  /**
   * Private, so instances come only from Builder.build or create.
   */
  private DaggerApiRepositoryCmp(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private ApiRepositoryModule apiRepositoryModule;

    private Builder() {}

    /**
     * The module goes through Preconditions.checkNotNull before it is kept. A later call replaces an earlier one.
     */
    public Builder apiRepositoryModule(ApiRepositoryModule apiRepositoryModule) {
      Preconditions.checkNotNull(apiRepositoryModule);
      this.apiRepositoryModule = apiRepositoryModule;
      return this;
    }

    /**
     * Falls back to a new ApiRepositoryModule when the setter was never called; the setter itself
     * rejects null, so that is the only way the field can be null here.
     */
    public ApiRepositoryCmp build() {
      if (apiRepositoryModule == null) {
        this.apiRepositoryModule = new ApiRepositoryModule();
      }
      return new DaggerApiRepositoryCmp(this);
    }
  }
}
