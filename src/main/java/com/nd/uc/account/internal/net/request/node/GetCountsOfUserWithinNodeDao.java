/*
 * Asks for member counts per org node. The node id list becomes the POST body, inst_id fills the
 * URI template, and the answer is parsed into ResponseCountWithNodeIdList.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseCountWithNodeIdList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各岗位的成员数量: POST of the id list.
 */
class GetCountsOfUserWithinNodeDao extends CacheDao<ResponseCountWithNodeIdList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/orgnodes/users/actions/count";
    }

    /**
     * Only instId goes into the template map; the ids travel as the body. For instId 5, the URI
     * resolves to .../institutions/5/orgnodes/users/actions/count.
     */
    ResponseCountWithNodeIdList get(long instId, List<Long> nodeIds, boolean forceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        return super.post(getResourceUri(), nodeIds, params, ResponseCountWithNodeIdList.class);
    }
}
