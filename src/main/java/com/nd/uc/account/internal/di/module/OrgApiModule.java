/*
 * Supplies the six network API objects for institutions, nodes, organizations, search, tags and
 * users. Each provider takes no arguments, calls a no-argument constructor and is @Singleton, so a
 * component shares one instance of each API type.
 */
package com.nd.uc.account.internal.di.module;

import com.nd.uc.account.internal.net.request.institution.InstitutionApi;
import com.nd.uc.account.internal.net.request.node.NodeApi;
import com.nd.uc.account.internal.net.request.organization.OrganizationApi;
import com.nd.uc.account.internal.net.request.search.SearchApi;
import com.nd.uc.account.internal.net.request.tag.TagApi;
import com.nd.uc.account.internal.net.request.user.UserApi;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/** 接口访问类 */
@Module
public class OrgApiModule {

    /** 机构类 */
    @Singleton
    @Provides
    InstitutionApi getInstitution() {
        // The matching factory calls this on every get(); the single instance comes from the
        // component's scoping, not from this method.
        return new InstitutionApi();
    }

    /** 节点类 */
    @Singleton
    @Provides
    NodeApi getNodeDao() {
        return new NodeApi();
    }

    /** 组织机构类 */
    @Singleton
    @Provides
    OrganizationApi getOrganization() {
        return new OrganizationApi();
    }

    /** 搜索类 */
    @Singleton
    @Provides
    SearchApi getSearchApi() {
        return new SearchApi();
    }

    /** 标签类 */
    @Singleton
    @Provides
    TagApi getTagDao() {
        return new TagApi();
    }

    /** 用户类 */
    @Singleton
    @Provides
    UserApi getUserDao() {
        return new UserApi();
    }
}
