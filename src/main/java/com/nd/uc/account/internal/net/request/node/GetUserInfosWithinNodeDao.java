/*
 * Fetches a page of users in a node of an organization. The caller sets offset, limit, a tag
 * filter, whether tag and ext fields are returned and whether a total count is computed. The
 * response type holds the count with the user list. Results are cached for one day, rebuild is
 * passed through with the default detail data layer, and getEncrypt returns the shared
 * Const.ENCRYPT_ITEMS.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseUserListWithCount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /organizations/:org_id/orgnodes/:node_id/users
 * <p>获取节点下用户列表</p>
 *
 */
class GetUserInfosWithinNodeDao extends CacheDao<ResponseUserListWithCount> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/users?with_ext=${with_ext}&with_tag=${with_tag}&tags=${tags}&$offset=${offset}&$limit=${limit}&$count=${count}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 查询节点下人员
     *
     * @param orgId   组织id
     * @param nodeId  节点id
     * @param offset  分页的起始位置
     * @param limit   每页条目数
     * @param tags    标签
     * @param withTag true 为返回tags字段,false为忽略tag字段
     * @param withExt true 为返回ext字段,false为忽略ext字段
     * @param count   设置为true时以计算总数返回
     * @param rebuild 是否强制刷新
     * @return ResponseUserListWithCount
     * @throws DaoException
     */
    ResponseUserListWithCount get(long orgId, long nodeId, int offset, int limit, String tags, boolean withTag, boolean withExt, boolean count, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // Offset is the start position and limit the page size; for example, offset 0 with limit
        // 50 asks for the first 50 users.
        params.put("offset", offset);
        params.put("limit", limit);
        // Tags are passed unchanged with no conversion.
        params.put("tags", tags);
        params.put("with_tag", String.valueOf(withTag));
        // count true asks the server for the total that is read into ResponseUserListWithCount.
        params.put("count", String.valueOf(count));
        params.put("with_ext", String.valueOf(withExt));
        // The caller's rebuild flag and the default detail data layer go to the three-argument
        // base get.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }

    @Override
    public List<String> getEncrypt() {
        // Same shared field list from Const as the ancestor and public child DAOs.
        return Const.ENCRYPT_ITEMS;
    }
}
