/*
 * Queries several organizations in one request. The org id list is the POST body, the relation
 * flag fills the query string, and the answer is parsed into ResponseOrgList.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量获取组织信息: POST of the id list.
 */
class GetOrgInfosDao extends CacheDao<ResponseOrgList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/organizations/actions/query?with_relation=${with_relation}";
    }

    ResponseOrgList get(List<Long> orgIds, boolean withRelation, boolean forceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        // The flag is bound as text, so true yields ...query?with_relation=true and false yields
        // with_relation=false.
        params.put("with_relation", String.valueOf(withRelation));
        return super.post(getResourceUri(), orgIds, params, ResponseOrgList.class);
    }
}
