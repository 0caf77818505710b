/*
 * Sets PersonUser's repository field from a Dagger Provider, taking one instance from the provider
 * for each injection. Whether several PersonUser objects share a repository depends on how that
 * provider is scoped. A null target fails fast with a NullPointerException.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.internal.net.PersonUserApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonUser_MembersInjector implements MembersInjector<PersonUser> {
  private final Provider<PersonUserApiRepository> mPersonUserApiRepositoryProvider;

  public PersonUser_MembersInjector(Provider<PersonUserApiRepository> mPersonUserApiRepositoryProvider) {
    this.mPersonUserApiRepositoryProvider = mPersonUserApiRepositoryProvider;
  }

  public static MembersInjector<PersonUser> create(
      Provider<PersonUserApiRepository> mPersonUserApiRepositoryProvider) {
    return new PersonUser_MembersInjector(mPersonUserApiRepositoryProvider);
  }

  @Override
  public void injectMembers(PersonUser instance) {
    // Fails with a descriptive message instead of a bare failure on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPersonUserApiRepository = mPersonUserApiRepositoryProvider.get();
  }

  /**
   * Static form that skips the null check, so a null instance fails on the assignment itself.
   */
  public static void injectMPersonUserApiRepository(
      PersonUser instance, Provider<PersonUserApiRepository> mPersonUserApiRepositoryProvider) {
    instance.mPersonUserApiRepository = mPersonUserApiRepositoryProvider.get();
  }
}
