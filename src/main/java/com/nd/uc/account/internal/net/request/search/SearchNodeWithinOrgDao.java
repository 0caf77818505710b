/*
 * Searches the departments under a node of an organization by name through a cached GET that
 * expires after 24 hours, and returns a ResponseNodeList. get fills the org_id, node_id, name,
 * with_ext and descendant placeholders, and no paging values are sent.
 */
package com.nd.uc.account.internal.net.request.search;

import android.net.Uri;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模糊搜索部门API类
 */

class SearchNodeWithinOrgDao extends CacheDao<ResponseNodeList> {
    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/actions/search" +
                        "?name=${name}&with_ext=${with_ext}&descendant=${descendant}")
                // 相隔24h重新请求
                .withExpire(24 * 60 * 60);
    }

    ResponseNodeList get(long orgId, long nodeId, String name,
                         boolean needExtInfo, boolean descendant,
                         boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("org_id", orgId);
        map.put("node_id", nodeId);
        // The name is URL-encoded, so "a b" becomes "a%20b", while the IDs are put as raw longs.
        map.put("name", Uri.encode(name));
        // Booleans are stored as the strings "true" or "false" for the query string.
        map.put("with_ext", String.valueOf(needExtInfo));
        map.put("descendant", String.valueOf(descendant));

        return super.get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    /**
     * Uses the shared Const.ENCRYPT_ITEMS list, as the organization and user search DAOs do.
     */
    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }
}
