/*
 * Fills the six API fields of an OrgApiRepository from javax.inject Providers, implementing
 * Dagger's MembersInjector. An instance built through create or the constructor keeps one Provider
 * per API type. On injectMembers it asks each Provider for a value and writes that value straight
 * into the target's fields. The static inject methods do the same for a single field, using a
 * Provider the caller supplies. The target's fields are assigned directly, so they must be visible
 * from this package.
 */
package com.nd.uc.account.internal.net;

import com.nd.uc.account.internal.net.request.institution.InstitutionApi;
import com.nd.uc.account.internal.net.request.node.NodeApi;
import com.nd.uc.account.internal.net.request.organization.OrganizationApi;
import com.nd.uc.account.internal.net.request.search.SearchApi;
import com.nd.uc.account.internal.net.request.tag.TagApi;
import com.nd.uc.account.internal.net.request.user.UserApi;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class OrgApiRepository_MembersInjector implements MembersInjector<OrgApiRepository> {
    private final Provider<InstitutionApi> mInstitutionApiProvider;

    private final Provider<NodeApi> mNodeApiProvider;

    private final Provider<OrganizationApi> mOrganizationApiProvider;

    private final Provider<SearchApi> mSearchApiProvider;

    private final Provider<TagApi> mTagApiProvider;

    private final Provider<UserApi> mUserApiProvider;

    /**
     * Parameters come in institution, organization, node, tag, user, search order, which is not
     * the order the fields are declared in. create forwards them in this same order.
     */
    public OrgApiRepository_MembersInjector(Provider<InstitutionApi> institutionApiProvider, Provider<OrganizationApi> organizationApiProvider, Provider<NodeApi> nodeApiProvider, Provider<TagApi> tagApiProvider, Provider<UserApi> userApiProvider, Provider<SearchApi> searchApiProvider) {
        this.mInstitutionApiProvider = institutionApiProvider;
        this.mOrganizationApiProvider = organizationApiProvider;
        this.mNodeApiProvider = nodeApiProvider;
        this.mTagApiProvider = tagApiProvider;
        this.mUserApiProvider = userApiProvider;
        this.mSearchApiProvider = searchApiProvider;
    }

    /**
     * Only wraps the constructor, so the returned injector holds exactly these six Providers and
     * asks none of them for a value yet.
     */
    public static MembersInjector<OrgApiRepository> create(Provider<InstitutionApi> institutionApiProvider, Provider<OrganizationApi> organizationApiProvider, Provider<NodeApi> nodeApiProvider, Provider<TagApi> tagApiProvider, Provider<UserApi> userApiProvider, Provider<SearchApi> searchApiProvider) {
        return new OrgApiRepository_MembersInjector(institutionApiProvider, organizationApiProvider, nodeApiProvider, tagApiProvider, userApiProvider, searchApiProvider);
    }

    /**
     * provider.get() runs at the moment of the call, so the repository receives whatever that
     * Provider yields then. Neither argument is checked for null here.
     */
    public static void injectMInstitutionApi(OrgApiRepository orgApiRepository, Provider<InstitutionApi> provider) {
        orgApiRepository.mInstitutionApi = provider.get();
    }

    public static void injectMNodeApi(OrgApiRepository orgApiRepository, Provider<NodeApi> provider) {
        orgApiRepository.mNodeApi = provider.get();
    }

    public static void injectMOrganizationApi(OrgApiRepository orgApiRepository, Provider<OrganizationApi> provider) {
        orgApiRepository.mOrganizationApi = provider.get();
    }

    public static void injectMSearchApi(OrgApiRepository orgApiRepository, Provider<SearchApi> provider) {
        orgApiRepository.mSearchApi = provider.get();
    }

    public static void injectMTagApi(OrgApiRepository orgApiRepository, Provider<TagApi> provider) {
        orgApiRepository.mTagApi = provider.get();
    }

    public static void injectMUserApi(OrgApiRepository orgApiRepository, Provider<UserApi> provider) {
        orgApiRepository.mUserApi = provider.get();
    }

    /**
     * Fields are filled in constructor-parameter order, and each Provider is queried exactly once
     * per call. Calling again on the same repository overwrites all six fields with fresh get()
     * results.
     */
    @Override
    public void injectMembers(OrgApiRepository orgApiRepository) {
        // A null target fails here with a NullPointerException carrying this message, before any
        // Provider is touched.
        Objects.requireNonNull(orgApiRepository, "Cannot inject members into a null reference");
        orgApiRepository.mInstitutionApi = this.mInstitutionApiProvider.get();
        orgApiRepository.mOrganizationApi = this.mOrganizationApiProvider.get();
        orgApiRepository.mNodeApi = this.mNodeApiProvider.get();
        orgApiRepository.mTagApi = this.mTagApiProvider.get();
        orgApiRepository.mUserApi = this.mUserApiProvider.get();
        orgApiRepository.mSearchApi = this.mSearchApiProvider.get();
    }
}
