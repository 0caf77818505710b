/*
 * Gets the number of users in a node of an organization, optionally including users of all lower
 * nodes. Org and node ids fill the path and descendant fills the query. The answer is a
 * ResponseCount cached for one day. rebuild goes to the base get with the default detail data
 * layer, and there is no getEncrypt override.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseCount;

import java.util.HashMap;
import java.util.Map;

/**
 * GET /organizations/{org_id}/orgnodes/{node_id}/users/actions/count
 * <p>获取节点下人数</p>
 *
 */
class GetCountOfUsersWithinNodeDao extends CacheDao<ResponseCount> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/users/actions/count?descendant=${descendant}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 获取节点人数
     *
     * @param orgId  组织id
     * @param nodeId 节点id
     * @param descendant 是否获取下级节点的人数
     * @param rebuild 是否强制刷新
     * @return ResponseCount
     * @throws DaoException
     */
    ResponseCount get(long orgId, long nodeId, boolean descendant, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // The boolean becomes "true" or "false" text, so descendant true yields descendant=true.
        params.put("descendant", String.valueOf(descendant));
        // The caller's rebuild flag and the default detail data layer go to the three-argument
        // base get.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }
}
