/*
 * Fetches full details for all ancestor nodes of a node within an organization. The org and node
 * ids fill the path, and with_ext is an optional query parameter. Results are cached for one day.
 * rebuild is passed through with the default detail data layer, and the shared Const.ENCRYPT_ITEMS
 * list is returned from getEncrypt.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /organizations/{org_id}/orgnodes/{node_id}/ancestor_nodeinfos
 * <p>根据节点id获取所有祖先节点的详情</p>
 *
 */
class GetAncestorNodeInfosWithinOrgDao extends CacheDao<ResponseNodeList> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/ancestor_nodeinfos?with_ext=${with_ext}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 查询节点的父节点和祖先节点
     *
     * @param orgId   组织ID
     * @param nodeId  节点ID
     * @param withExt true 为返回ext字段,false为忽略ext字段
     * @param rebuild 是否强制刷新
     * @return ResponseNodeList
     */
    ResponseNodeList get(long orgId, long nodeId, boolean withExt, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // The boolean is sent as the text "true" or "false" through String.valueOf, so withExt
        // true yields with_ext=true in the URL.
        params.put("with_ext", String.valueOf(withExt));
        // Uses the three-argument base get with the caller's rebuild flag and the default detail
        // data layer.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }

    @Override
    public List<String> getEncrypt() {
        // Shared field list from Const, the same one returned by GetAncestorNodeIdsWithinOrgDao.
        return Const.ENCRYPT_ITEMS;
    }
}
