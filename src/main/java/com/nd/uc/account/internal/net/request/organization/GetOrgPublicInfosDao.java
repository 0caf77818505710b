/*
 * Queries public organization data through the institution's public endpoint. The org ids are
 * posted as the body, and the answer is parsed into ResponseOrgList.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量获取组织公开信息: POST of the id list.
 */
class GetOrgPublicInfosDao extends CacheDao<ResponseOrgList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/public/institutions/${inst_id}/organizations/actions/query";
    }

    /**
     * Both the institution id and the org ids are strings here, unlike the long ids of the other
     * query DAOs.
     */
    ResponseOrgList get(String instId, List<String> orgIds) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        return super.post(getResourceUri(), orgIds, params, ResponseOrgList.class);
    }
}
