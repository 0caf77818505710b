/*
 * Fills the three @Inject fields of an OrgManager from providers. The repository provider is
 * called at once, while each manager field gets a DoubleCheck lazy that calls its provider on the
 * first get() and keeps that instance for later gets. injectMembers sets all three fields; each
 * static helper sets one.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.internal.net.OrgApiRepository;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class OrgManager_MembersInjector implements MembersInjector<OrgManager> {
  private final Provider<OrgApiRepository> mOrgApiRepositoryProvider;

  private final Provider<CustomGroupManager> mCustomGroupManagerLazyProvider;

  private final Provider<ConditionManager> mConditionManagerLazyProvider;

  public OrgManager_MembersInjector(
      Provider<OrgApiRepository> mOrgApiRepositoryProvider, Provider<CustomGroupManager> mCustomGroupManagerLazyProvider, Provider<ConditionManager> mConditionManagerLazyProvider) {
    this.mOrgApiRepositoryProvider = mOrgApiRepositoryProvider;
    this.mCustomGroupManagerLazyProvider = mCustomGroupManagerLazyProvider;
    this.mConditionManagerLazyProvider = mConditionManagerLazyProvider;
  }

  @Override
  public void injectMembers(OrgManager instance) {
    // A null target fails with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Resolves the repository right away, during OrgManager's constructor; neither manager is
    // created until its Lazy is first read.
    instance.mOrgApiRepository = mOrgApiRepositoryProvider.get();
    instance.mCustomGroupManagerLazy = DoubleCheck.lazy(mCustomGroupManagerLazyProvider);
    instance.mConditionManagerLazy = DoubleCheck.lazy(mConditionManagerLazyProvider);
  }

  public static MembersInjector<OrgManager> create(
      Provider<OrgApiRepository> mOrgApiRepositoryProvider, Provider<CustomGroupManager> mCustomGroupManagerLazyProvider, Provider<ConditionManager> mConditionManagerLazyProvider) {
    return new OrgManager_MembersInjector(mOrgApiRepositoryProvider, mCustomGroupManagerLazyProvider, mConditionManagerLazyProvider);
  }

  /**
   * Sets only the condition-manager field, in the same way injectMembers does; the two helpers
   * below do the same for their own fields.
   */
  public static void injectMConditionManagerLazy(
      OrgManager instance, Provider<ConditionManager> mConditionManagerLazyProvider) {
    instance.mConditionManagerLazy = DoubleCheck.lazy(mConditionManagerLazyProvider);
  }

  public static void injectMCustomGroupManagerLazy(
      OrgManager instance, Provider<CustomGroupManager> mCustomGroupManagerLazyProvider) {
    instance.mCustomGroupManagerLazy = DoubleCheck.lazy(mCustomGroupManagerLazyProvider);
  }

  public static void injectMOrgApiRepository(
      OrgManager instance, Provider<OrgApiRepository> mOrgApiRepositoryProvider) {
    instance.mOrgApiRepository = mOrgApiRepositoryProvider.get();
  }
}
