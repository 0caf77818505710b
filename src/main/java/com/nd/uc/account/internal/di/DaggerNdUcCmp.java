/*
 * Implements NdUcCmp by handing out one shared instance of each manager, each built by an
 * NdUcModule provides method. initialize wraps each module factory in Dagger's
 * DoubleCheck.provider. That provider calls the factory on the first get() and returns the cached
 * object on every later call. Builder supplies the module and creates a default NdUcModule when
 * none was given; create() is the same as builder().build().
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.internal.AccountManager;
import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.ComponentConfigManager;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OtherManager;
import com.nd.uc.account.internal.SessionManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerNdUcCmp implements NdUcCmp {
    private Provider<AccountManager> getAccountManagerProvider;
    private Provider<AuthenticationManager> getAuthenticationManagerProvider;
    private Provider<ComponentConfigManager> getComponentConfigManagerProvider;
    private Provider<OrgManager> getOrgManagerProvider;
    private Provider<OtherManager> getOtherManagerProvider;
    private Provider<SessionManager> getSessionManagerProvider;

    private DaggerNdUcCmp(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static NdUcCmp create() {
        return new Builder().build();
    }

    /**
     * All six providers share the single module from the builder; no factory needs another, so the
     * assignment order has no effect.
     */
    private void initialize(final Builder builder) {
        this.getOrgManagerProvider = DoubleCheck.provider(NdUcModule_GetOrgManagerFactory.create(builder.ndUcModule));
        this.getAccountManagerProvider = DoubleCheck.provider(NdUcModule_GetAccountManagerFactory.create(builder.ndUcModule));
        this.getAuthenticationManagerProvider = DoubleCheck.provider(NdUcModule_GetAuthenticationManagerFactory.create(builder.ndUcModule));
        this.getSessionManagerProvider = DoubleCheck.provider(NdUcModule_GetSessionManagerFactory.create(builder.ndUcModule));
        this.getOtherManagerProvider = DoubleCheck.provider(NdUcModule_GetOtherManagerFactory.create(builder.ndUcModule));
        this.getComponentConfigManagerProvider = DoubleCheck.provider(NdUcModule_GetComponentConfigManagerFactory.create(builder.ndUcModule));
    }

    @Override
    public AccountManager getAccountManager() {
        // The first call constructs the AccountManager through the module; later calls return that
        // same object, and the other getters below behave the same way.
        return getAccountManagerProvider.get();
    }

    @Override
    public AuthenticationManager getAuthenticationManager() {
        return getAuthenticationManagerProvider.get();
    }

    @Override
    public ComponentConfigManager getComponentConfigManager() {
        return getComponentConfigManagerProvider.get();
    }

    @Override
    public OrgManager getOrgManager() {
        return getOrgManagerProvider.get();
    }

    @Override
    public OtherManager getOtherManager() {
        return getOtherManagerProvider.get();
    }

    @Override
    public SessionManager getSessionManager() {
        return getSessionManagerProvider.get();
    }

    public static final class Builder {
        private NdUcModule ndUcModule;

        private Builder() {
        }

        public NdUcCmp build() {
            // A null field means no module was supplied, so a default one is made and the
            // component never receives null.
            if (ndUcModule == null) {
                ndUcModule = new NdUcModule();
            }
            return new DaggerNdUcCmp(this);
        }

        public Builder ndUcModule(NdUcModule ndUcModule) {
            // Passing null fails at once with NullPointerException instead of falling back to the
            // default module.
            this.ndUcModule = Preconditions.checkNotNull(ndUcModule);
            return this;
        }
    }
}
