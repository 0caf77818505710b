/*
 * Asks for member counts per organization. The org id list is the POST body, inst_id fills the URI
 * template, and the answer is parsed into ResponseCountWithOrgIdList.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseCountWithOrgIdList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各组织的人员数量: POST of the id list.
 */
class GetCountsOfUserWithinOrgDao extends CacheDao<ResponseCountWithOrgIdList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/organizations/users/actions/count";
    }

    /**
     * Unlike the node variant, forceNet sits before the id list here. For instId 5, the URI
     * resolves to .../institutions/5/organizations/users/actions/count.
     */
    ResponseCountWithOrgIdList get(long instId, boolean forceNet, List<Long> orgIds) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        return super.post(getResourceUri(), orgIds, params, ResponseCountWithOrgIdList.class);
    }
}
