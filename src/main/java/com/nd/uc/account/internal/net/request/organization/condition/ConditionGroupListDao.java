/*
 * Fetches one page of an institution's condition groups, limited to condition_visible_status=1,
 * through a cached GET. The caller's get fills the inst_id, offset and limit placeholders of the
 * API template in getDefaultDetailDefine, and results expire after 86400 seconds (24 hours).
 */
package com.nd.uc.account.internal.net.request.organization.condition;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseConditionGroupList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionGroupListDao extends CacheDao<ResponseConditionGroupList> {
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/condition_groups?$offset=${offset}&$limit=${limit}&condition_visible_status=1")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * explicitRequest is passed through unchanged, and offset and limit are stored as given with
     * no range check.
     */
    public ResponseConditionGroupList get(long instId, int offset, int limit, boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("inst_id", instId);
        map.put("offset", offset);
        map.put("limit", limit);
        return get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    @Override
    public List<String> getEncrypt() {
        return null;
    }
}
