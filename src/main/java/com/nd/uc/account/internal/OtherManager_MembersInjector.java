/*
 * Sets OtherManager's repository field from a Provider of OtherApiRepository. injectMembers
 * rejects a null target with a NullPointerException carrying the message shown. It then takes a
 * fresh value from the provider on each call, so whether managers share one repository depends on
 * the provider.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.internal.net.OtherApiRepository;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class OtherManager_MembersInjector implements MembersInjector<OtherManager> {
    private final Provider<OtherApiRepository> mOtherApiRepositoryProvider;

    public OtherManager_MembersInjector(Provider<OtherApiRepository> otherApiRepositoryProvider) {
        this.mOtherApiRepositoryProvider = otherApiRepositoryProvider;
    }

    public static MembersInjector<OtherManager> create(Provider<OtherApiRepository> otherApiRepositoryProvider) {
        return new OtherManager_MembersInjector(otherApiRepositoryProvider);
    }

    @Override
    public void injectMembers(OtherManager instance) {
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.mOtherApiRepository = mOtherApiRepositoryProvider.get();
    }

    /**
     * Sets the same field on one instance without the explicit null check; a null instance fails
     * on the field write instead.
     */
    public static void injectMOtherApiRepository(OtherManager instance, Provider<OtherApiRepository> mOtherApiRepositoryProvider) {
        instance.mOtherApiRepository = mOtherApiRepositoryProvider.get();
    }
}
