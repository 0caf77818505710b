/*
 * Sets OrgUser's repository field from a Provider of OrgUserApiRepository. injectMembers rejects a
 * null target with a NullPointerException carrying the message shown. It then asks the provider
 * for an instance on every call, so whether two OrgUser objects share one repository depends on
 * the provider.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.internal.net.OrgUserApiRepository;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class OrgUser_MembersInjector implements MembersInjector<OrgUser> {
    private final Provider<OrgUserApiRepository> mOrgUserApiRepositoryProvider;

    public OrgUser_MembersInjector(Provider<OrgUserApiRepository> orgUserApiRepositoryProvider) {
        this.mOrgUserApiRepositoryProvider = orgUserApiRepositoryProvider;
    }

    public static MembersInjector<OrgUser> create(Provider<OrgUserApiRepository> orgUserApiRepositoryProvider) {
        return new OrgUser_MembersInjector(orgUserApiRepositoryProvider);
    }

    @Override
    public void injectMembers(OrgUser instance) {
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.mOrgUserApiRepository = mOrgUserApiRepositoryProvider.get();
    }

    /**
     * Sets the same field on one instance without the explicit null check; a null instance fails
     * on the field write instead.
     */
    public static void injectMOrgUserApiRepository(OrgUser instance, Provider<OrgUserApiRepository> mOrgUserApiRepositoryProvider) {
        instance.mOrgUserApiRepository = mOrgUserApiRepositoryProvider.get();
    }
}
