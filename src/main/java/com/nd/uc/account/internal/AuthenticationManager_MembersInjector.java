/*
 * A Dagger MembersInjector that fills the two @Inject fields of AuthenticationManager, the API
 * repository and the login record store, from their providers. Each provider's get() is called
 * once per injection.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthenticationManager_MembersInjector implements MembersInjector<AuthenticationManager> {
  private final Provider<AuthenticationApiRepository> mAuthenticationApiRepositoryProvider;

  private final Provider<LoginAccountDbDao> mLoginAccountDaoProvider;

  public AuthenticationManager_MembersInjector(
      Provider<AuthenticationApiRepository> mAuthenticationApiRepositoryProvider,
      Provider<LoginAccountDbDao> mLoginAccountDaoProvider) {
    this.mAuthenticationApiRepositoryProvider = mAuthenticationApiRepositoryProvider;
    this.mLoginAccountDaoProvider = mLoginAccountDaoProvider;
  }

  public static MembersInjector<AuthenticationManager> create(
      Provider<AuthenticationApiRepository> mAuthenticationApiRepositoryProvider,
      Provider<LoginAccountDbDao> mLoginAccountDaoProvider) {
    return new AuthenticationManager_MembersInjector(
        mAuthenticationApiRepositoryProvider, mLoginAccountDaoProvider);
  }

  @Override
  public void injectMembers(AuthenticationManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuthenticationApiRepository = mAuthenticationApiRepositoryProvider.get();
    instance.mLoginAccountDao = mLoginAccountDaoProvider.get();
  }

  /**
   * Static helpers set one field from its provider without touching the other field.
   */
  public static void injectMAuthenticationApiRepository(AuthenticationManager instance,
      Provider<AuthenticationApiRepository> mAuthenticationApiRepositoryProvider) {
    instance.mAuthenticationApiRepository = mAuthenticationApiRepositoryProvider.get();
  }

  public static void injectMLoginAccountDao(AuthenticationManager instance,
      Provider<LoginAccountDbDao> mLoginAccountDaoProvider) {
    instance.mLoginAccountDao = mLoginAccountDaoProvider.get();
  }
}
