/*
 * Dagger module that creates each network repository type; the matching ApiRepositoryModule
 * factories call these methods when a component needs a repository. Each method returns a new
 * object on every direct call, and @Singleton lets a component with that scope keep the first
 * instance so all its consumers share it.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.AccountApiRepository;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;
import com.nd.uc.account.internal.net.OrgApiRepository;
import com.nd.uc.account.internal.net.OrgUserApiRepository;
import com.nd.uc.account.internal.net.OtherApiRepository;
import com.nd.uc.account.internal.net.PersonUserApiRepository;
import com.nd.uc.account.internal.net.SessionApiRepository;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApiRepositoryModule {

    @Provides
    @Singleton
    AccountApiRepository getAccountApiRepository() {
        return new AccountApiRepository();
    }

    /**
     * Named getAuthenticationManager but returns an AuthenticationApiRepository; Dagger derives
     * ApiRepositoryModule_GetAuthenticationManagerFactory from this name, so renaming it renames
     * that factory too.
     */
    @Provides
    @Singleton
    AuthenticationApiRepository getAuthenticationManager() {
        return new AuthenticationApiRepository();
    }

    @Provides
    @Singleton
    OrgApiRepository getOrgApiRepository() {
        return new OrgApiRepository();
    }

    @Provides
    @Singleton
    OrgUserApiRepository getOrgUserApiRepository() {
        return new OrgUserApiRepository();
    }

    @Provides
    @Singleton
    OtherApiRepository getOtherApiRepository() {
        return new OtherApiRepository();
    }

    @Provides
    @Singleton
    PersonUserApiRepository getPersonUserApiRepository() {
        return new PersonUserApiRepository();
    }

    @Provides
    @Singleton
    SessionApiRepository getSessionApiRepository() {
        return new SessionApiRepository();
    }

}
