/*
 * Returns the ids of every ancestor of a node within an organization. The org and node ids fill
 * the path, and the CacheDao base caches the result for one day. The caller's rebuild flag is
 * passed through with the default detail data layer, and the shared Const.ENCRYPT_ITEMS list is
 * returned from getEncrypt.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseIdList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /organizations/{org_id}/orgnodes/{node_id}/ancestor_nodes
 *
 */
class GetAncestorNodeIdsWithinOrgDao extends CacheDao<ResponseIdList> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/ancestor_nodes")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 获取节点所有父级id
     *
     * @param orgId   组织id
     * @param nodeId  节点id
     * @param rebuild 是否强制刷新
     * @return ResponseIdList
     * @throws DaoException
     */
    ResponseIdList get(long orgId, long nodeId, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // The rebuild flag and the default detail data layer go to the three-argument base get;
        // numeric ids are placed in the map as boxed longs.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }

    @Override
    public List<String> getEncrypt() {
        // Same shared field list as the other org and node DAOs that use Const.ENCRYPT_ITEMS.
        return Const.ENCRYPT_ITEMS;
    }
}
