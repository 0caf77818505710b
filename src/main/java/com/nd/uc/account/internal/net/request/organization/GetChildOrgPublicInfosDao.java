/*
 * Pages through the public information of an organization's child organizations. It uses the
 * /public path, which has fewer options than GetChildOrgInfosDao: there is no tag or
 * extended-field flag. The request still carries the current user's authentication header.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgListWithCount;
import com.nd.uc.account.internal.util.AuthUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The response type and the encrypt list are the same as in the non-public child organization Dao.
 */
class GetChildOrgPublicInfosDao extends CacheDao<ResponseOrgListWithCount> {

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // Only with_relation, offset, limit and count are configurable on this public path.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/public/institutions/${inst_id}/organizations/${org_id}/childorgs?with_relation=${with_relation}&$offset=${offset}&$limit=${limit}&$count=${count}")
                .withExpire(86400);
    }

    /**
     * 获取子组织公开信息集合
     */
    ResponseOrgListWithCount get(long instId, long orgId, int offset, int limit, boolean withRelation,
                         boolean count, boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        params.put("org_id", orgId);
        params.put("with_relation", String.valueOf(withRelation));
        params.put("offset", offset);
        // The order of puts does not matter, because the values are looked up by key when the
        // template is filled.
        params.put("count", String.valueOf(count));
        params.put("limit", limit);

        // An authentication header is sent even though the path is under /public.
        return get(getDefaultDetailDataLayer(), params, isForceNet, AuthUtil.getCacheDaoAuthenticationHeader("current_user"));
    }
}
