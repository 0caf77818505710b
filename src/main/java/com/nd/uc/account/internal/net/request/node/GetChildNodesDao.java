/*
 * Fetches a page of a node's child nodes within an organization. The caller sets paging, an
 * optional tag filter, whether ext and tag fields are returned, whether each node's user amount is
 * included and whether a total count is computed. The response type carries that count alongside
 * the list. Results are cached for one day, and rebuild is passed through with the default detail
 * data layer. This class has no getEncrypt override.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeListWithCount;

import java.util.HashMap;
import java.util.Map;

/**
 * GET /organizations/:org_id/orgnodes/:node_id/childnodes
 *
 */
class GetChildNodesDao extends CacheDao<ResponseNodeListWithCount> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/childnodes?with_ext=${with_ext}&with_tag=${with_tag}&tags=${tags}&user_amount=${user_amount}&$offset=${offset}&$limit=${limit}&$count=${count}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 查询下级节点
     *
     * @param orgId  组织ID
     * @param nodeId 节点ID
     * @param offset 序号偏移值
     * @param limit  每页条目数
     * @param userAmount 为true返回该节点下人数
     * @param withTag true 为返回tags字段,false为忽略tag字段
     * @param tags 标签
     * @param withExt true 为返回ext字段,false为忽略ext字段
     * @param count 设置为true时以计算总数返回
     * @param rebuild 是否强制刷新
     * @return ResponseNodeListWithCount
     */
    ResponseNodeListWithCount get(long orgId, long nodeId, int offset, int limit, boolean userAmount, boolean withTag, String tags, boolean withExt, boolean count, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // Offset and limit stay ints, while the four flags below are turned into "true" or "false"
        // text.
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("user_amount", String.valueOf(userAmount));
        params.put("with_tag", String.valueOf(withTag));
        params.put("with_ext", String.valueOf(withExt));
        // Tags are passed unchanged with no conversion or check.
        params.put("tags", tags);
        // count true asks for the total, which is read into ResponseNodeListWithCount; for
        // example, count=true&$limit=10 returns one page plus the total.
        params.put("count", String.valueOf(count));
        // The caller's rebuild flag goes to the base get with the default detail data layer.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }

}
