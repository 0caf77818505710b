/*
 * Fetches the details of one node in an organization. with_ext is always requested, while with_tag
 * is set by the caller. Results are cached for one day and rebuild is passed through with the
 * default detail data layer. getEncrypt returns this class's own two field names instead of the
 * shared Const list.
 */
package com.nd.uc.account.internal.net.request.node;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.entity.NodeInternal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /organizations/:org_id/orgnodes/:node_id
 *
 */
class GetNodeInfoDao extends CacheDao<NodeInternal> {

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}?with_tag=${with_tag}&with_ext=true")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * Field names handed to the base class through getEncrypt; Arrays.asList gives a fixed-size
     * list.
     */
    private static final List<String> ENCRYPT_LIST= Arrays.asList("node_name","ext_info");
    @Override
    public List<String> getEncrypt() {
        return ENCRYPT_LIST;
    }

    /**
     * 查询节点信息
     *
     * @param orgId   组织ID
     * @param nodeId  节点ID
     * @param withTag true 为返回tags字段,false为忽略tag字段
     * @param rebuild 是否强制刷新
     * @return NodeInternal
     */
    NodeInternal get(long orgId, long nodeId, boolean withTag, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        // Sent as "true" or "false" text through String.valueOf.
        params.put("with_tag", String.valueOf(withTag));
        // The three-argument base get with the caller's rebuild flag and the default detail data
        // layer.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }

}
