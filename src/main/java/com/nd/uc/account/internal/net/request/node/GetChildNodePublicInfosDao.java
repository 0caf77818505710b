/*
 * Pages through a node's child nodes on a public path that ignores the org colleague-visibility
 * rule. Org and node ids fill the path, and offset and limit fill the paging query. Results are
 * cached for one day. Unlike the other node DAOs here, it sends an authentication header that
 * AuthUtil builds for "current_user". rebuild is passed through, and getEncrypt returns the shared
 * Const.ENCRYPT_ITEMS.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;
import com.nd.uc.account.internal.util.AuthUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /public/organizations/{org_id}/orgnodes/{node_id}/childnodes/without_org_view
 * <p>不考虑组织同事可见原则,获取子节点详情</p>
 *
 */
class GetChildNodePublicInfosDao extends CacheDao<ResponseNodeList> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/public/organizations/${org_id}/orgnodes/${node_id}/childnodes/without_org_view?$offset=${offset}&$limit=${limit}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 查询下级节点(不考虑组织同事可见的原则)
     *
     * @param orgId  组织ID
     * @param nodeId 节点ID
     * @param offset 序号偏移值
     * @param limit  每页条目数
     * @param rebuild 是否强制刷新
     * @return ResponseNodeList
     */
    ResponseNodeList get(long orgId, long nodeId, int offset, int limit, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // Offset is an item index and limit a page size; for example, offset 20 with limit 10
        // requests items 20 to 29.
        params.put("offset", offset);
        params.put("limit", limit);
        // The four-argument get adds the header from AuthUtil to the request, on top of the data
        // layer, params and rebuild used elsewhere.
        return get(getDefaultDetailDataLayer(), params, rebuild, AuthUtil.getCacheDaoAuthenticationHeader("current_user"));
    }

    @Override
    public List<String> getEncrypt() {
        // Shared field list from Const.
        return Const.ENCRYPT_ITEMS;
    }
}
