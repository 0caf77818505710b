/*
 * Counts the positions within an organization, optionally including positions in descendant
 * organizations. get fills the institution, organization and descendant placeholders and returns
 * the cached or freshly fetched count.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseCount;

import java.util.HashMap;
import java.util.Map;

class GetCountOfNodesWithinInstDao extends CacheDao<ResponseCount> {

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // The count goes through an actions/count endpoint on the organization, and descendant is
        // its only query flag.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/organizations/${org_id}/actions/count?descendant=${descendant}")
                .withExpire(86400);
    }

    /**
     * 获取组织下的岗位数量
     */
    ResponseCount get(long instId, long orgId, boolean descendant, boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        params.put("org_id", orgId);
        // "true" or "false" fills ${descendant}. Because it is part of the URL, the two variants
        // are requested separately.
        params.put("descendant", String.valueOf(descendant));

        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }

}
