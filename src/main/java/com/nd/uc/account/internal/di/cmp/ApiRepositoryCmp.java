/*
 * Dagger component built from ApiRepositoryModule that supplies the seven repositories for server
 * calls; @Singleton makes each singleton-scoped binding once per component instance, not once per
 * process.
 */
package com.nd.uc.account.internal.di.cmp;

import com.nd.uc.account.internal.di.module.ApiRepositoryModule;
import com.nd.uc.account.internal.net.AccountApiRepository;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;
import com.nd.uc.account.internal.net.OrgApiRepository;
import com.nd.uc.account.internal.net.OrgUserApiRepository;
import com.nd.uc.account.internal.net.OtherApiRepository;
import com.nd.uc.account.internal.net.PersonUserApiRepository;
import com.nd.uc.account.internal.net.SessionApiRepository;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The repositories that talk to the UC server.
 */
@Singleton
@Component(modules = ApiRepositoryModule.class)
public interface ApiRepositoryCmp {

    AccountApiRepository getAccountApiRepository();

    /**
     * Dagger resolves this getter by its return type, AuthenticationApiRepository; the method name
     * plays no part in the binding.
     */
    AuthenticationApiRepository getAuthenticationManager();

    OrgApiRepository getOrgApiRepository();

    OrgUserApiRepository getOrgUserApiRepository();

    OtherApiRepository getOtherApiRepository();

    PersonUserApiRepository getPersonUserApiRepository();

    SessionApiRepository getSessionApiRepository();
}
