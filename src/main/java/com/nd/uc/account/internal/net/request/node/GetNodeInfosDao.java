/*
 * Queries several org nodes in one request. The node id list is the POST body, org_id fills the
 * URI template, and the answer is parsed into ResponseNodeList.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量获取岗位信息: POST of the id list.
 */
class GetNodeInfosDao extends CacheDao<ResponseNodeList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/organizations/${org_id}/orgnodes/actions/query";
    }

    /**
     * For orgId 7, the request goes to .../organizations/7/orgnodes/actions/query, with nodeIds as
     * the body.
     */
    ResponseNodeList get(long orgId, List<Long> nodeIds, boolean forceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        return super.post(getResourceUri(), nodeIds, params, ResponseNodeList.class);
    }
}
