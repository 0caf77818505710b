/*
 * Posts an id list to the institution's nodes query and returns the answer as raw JSON text.
 * Parsing the mixed org and node items is left to the caller.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据岗位id集合获取岗位和组织信息（原始JSON，items 带 is_org）: POST of the id list.
 */
class GetOrgInfosAndNodeInfosDao extends CacheDao<String> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/nodes/actions/query";
    }

    /**
     * instId fills ${inst_id}, and the ids travel as the POST body. Passing String.class to post
     * keeps the body unparsed.
     */
    String get(long instId, List<Long> ids, boolean forceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        return super.post(getResourceUri(), ids, params, String.class);
    }
}
