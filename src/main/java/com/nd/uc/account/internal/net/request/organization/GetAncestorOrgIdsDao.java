/*
 * Fetches the ancestor organization IDs of an organization within an institution. get fills the
 * inst_id and org_id placeholders of the cached detail API and returns the parsed ID list, using
 * the cache unless a network fetch is forced.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseIdList;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取员工所在机构的所有祖先机构ID 信息的Dao
 */
class GetAncestorOrgIdsDao extends CacheDao<ResponseIdList> {

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // The ${inst_id} and ${org_id} placeholders are filled from the keys of the params map
        // built in get, and the cache expiry is set to 86400.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/organizations/${org_id}/ancestor_orgs")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        // Returns no resource URI; the request address comes from the detail define above.
        return null;
    }

    /**
     * 获取祖先机构ID信息
     *
     * @param instId     机构ID
     * @param orgId      组织ID
     * @param isForceNet 是否强制走接口
     * @return 祖先机构ID信息
     * @throws DaoException 异常
     */
    ResponseIdList get(long instId, long orgId, boolean isForceNet) throws DaoException {
        // The map keys must match the placeholder names in the API template exactly.
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        params.put("org_id", orgId);

        // No authentication header is passed here, unlike the child organization Daos.
        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }
}
