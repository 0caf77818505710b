/*
 * Loads one custom group by its ID from the custom_groups endpoint through a cached GET whose
 * result expires after 86400 seconds (24 hours). get puts the ID under group_id, which matches the
 * single placeholder in the template.
 */
package com.nd.uc.account.internal.net.request.organization.group;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.entity.CustomGroupInternal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取常用人员组详情API类
 */

public class CustomGroupDao extends CacheDao<CustomGroupInternal> {
    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/custom_groups/${group_id}")
                .withExpire(86400);
    }

    /**
     * groupId is put as given, without URL-encoding, and explicitRequest is passed straight to the
     * framework call.
     */
    public CustomGroupInternal get(String groupId, boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        return get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    @Override
    public List<String> getEncrypt() {
        return null;
    }
}
