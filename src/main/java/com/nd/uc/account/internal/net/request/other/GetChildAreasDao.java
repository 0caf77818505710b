/*
 * Fetches one page of the child areas under an area code through a cached GET.
 */
package com.nd.uc.account.internal.net.request.other;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.other.ResponseAreaList;

import java.util.HashMap;
import java.util.Map;

public class GetChildAreasDao extends CacheDao<ResponseAreaList> {

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // 86400 * 30 seconds is 2,592,000 seconds, so cached area lists last 30 days, not the 24
        // hours used by the other DAOs.
        return super.getDefaultDetailDefine().withApi("${BaseUrl}/areas/${area_code}/child_areas?$offset=${offset}&$limit=${limit}").withExpire(86400 * 30);
    }

    public ResponseAreaList get(String areaCode, final int offset, final int limit) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("area_code", areaCode);
        map.put("offset", offset);
        map.put("limit", limit);
        // Always passes false as the explicit-request flag, so callers cannot set it.
        return super.get(getDefaultDetailDataLayer(), map, false);
    }
}
