/*
 * Dagger module that exposes values taken from a ConfigurationParams and from the signed-in user.
 * AppId and AccountType come straight from the params. OrgId and UserId read the current user from
 * AuthenticationManager, and InstId asks OrgManager, so these three are resolved at injection time
 * and fail or fall back to -1 when that lookup does not succeed. The qualifiers tell apart the two
 * String bindings and the three long bindings.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.internal.AuthenticationManager;
import com.nd.uc.account.internal.OrgManager;
import com.nd.uc.account.internal.OrgUser;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;

import dagger.Module;
import dagger.Provides;

import javax.inject.Qualifier;

@Module
public class CommonParamsModule {

    private ConfigurationParams mParams;

    public CommonParamsModule(ConfigurationParams params) {
        this.mParams = params;
    }

    @Provides
    @AppId
    String getAppId() {
        return mParams.getAppId();
    }

    @Provides
    @AccountType
    String getAccountType() {
        return mParams.getAccountType();
    }

    @Provides
    ConfigurationParams params() {
        return mParams;
    }

    @Provides
    @OrgId
    long getCurrentOrgId(AuthenticationManager manager) {

        ICurrentUser currentUser = manager.getOrgUser();

        // With no current user there is no org id to report, so this throws IllegalStateException
        // instead of returning a value.
        if (currentUser == null) {
            throw new IllegalStateException("NDUC/ACCOUNT_TYPE_ERROR");
        }

        try {
            // The cast assumes getOrgUser returns an OrgUser; any other ICurrentUser type throws
            // ClassCastException, which the catch does not handle.
            return ((OrgUser) currentUser).getOrgId();
        } catch (NdUcSdkException e) {
            e.printStackTrace();
        }

        // Reached only when getOrgId throws NdUcSdkException; after the stack trace is printed, -1
        // is injected as the org id.
        return -1;
    }

    @Provides
    @UserId
    long getCurrentUserId(AuthenticationManager manager) {

        ICurrentUser currentUser = manager.getOrgUser();

        if (currentUser == null) {
            throw new IllegalStateException("NDUC/ACCOUNT_TYPE_ERROR");
        }


        return currentUser.getCurrentUserId();
    }


    @Provides
    @InstId
    long getInstId(OrgManager orgManager) {

        try {
            return orgManager.getInstId();
        } catch (NdUcSdkException e) {
            e.printStackTrace();
        }
        // Reached only when getInstId throws NdUcSdkException, so callers receive -1 rather than
        // an exception.
        return -1;
    }

    @Qualifier
    public @interface AppId {
    }

    @Qualifier
    public @interface OrgId {
    }

    @Qualifier
    public @interface UserId {
    }

    @Qualifier
    public @interface AccountType {
    }

    @Qualifier
    public @interface InstId {
    }

}
