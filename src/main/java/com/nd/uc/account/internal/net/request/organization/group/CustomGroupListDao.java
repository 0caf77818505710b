/*
 * Fetches one page of custom groups of a given group type, limited to enable_status=1, through a
 * cached GET that expires after 86400 seconds (24 hours). get maps its three numbers onto the
 * group_type, offset and limit placeholders of the template in getDefaultDetailDefine.
 */
package com.nd.uc.account.internal.net.request.organization.group;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseCustomGroupList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomGroupListDao extends CacheDao<ResponseCustomGroupList> {
    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/custom_groups?group_type=${group_type}&$offset=${offset}&$limit=${limit}&enable_status=1")
                .withExpire(86400);
    }

    /**
     * Values are stored as given, with no check that offset is non-negative or that limit is
     * positive.
     */
    public ResponseCustomGroupList get(int groupType, int offset, int limit, boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("group_type", groupType);
        map.put("offset", offset);
        map.put("limit", limit);
        return get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    @Override
    public List<String> getEncrypt() {
        return null;
    }
}
