/*
 * Fetches one page of the conditions in one condition group of an institution through a cached GET
 * that expires after 86400 seconds (24 hours). get builds the placeholder map for the template in
 * getDefaultDetailDefine and adds the two filters only when they carry a value.
 */
package com.nd.uc.account.internal.net.request.organization.condition;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseConditionList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionListDao extends CacheDao<ResponseConditionList> {
    public ResponseConditionList get(long instId,
                                     String groupId,
                                     int groupType,
                                     int offset,
                                     int limit,
                                     int conditionType,
                                     String keyword,
                                     boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("inst_id", instId);
        map.put("group_id", groupId);
        map.put("group_type", groupType);
        map.put("offset", offset);
        map.put("limit", limit);
        // Zero or a negative type means no filter: for conditionType 0 no condition_type entry is
        // put, so the ${condition_type} placeholder gets no value from this map.
        if (conditionType > 0) {
            map.put("condition_type", conditionType);
        }
        // Null or empty keywords are skipped, and any other keyword is URL-encoded first, so "a b"
        // is stored as "a%20b".
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", Uri.encode(keyword));
        }
        return get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/condition_groups/${group_id}/conditions?group_type=${group_type}&condition_type=${condition_type}&condition_visible_status=1&keyword=${keyword}&$offset=${offset}&$limit=${limit}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        return null;
    }
}
