/*
 * Searches for users under an org node by keyword, one page at a time. A plain search goes through
 * the base class's cached GET. When a path list or extended filters are given, the same URI and
 * arguments are POSTed with those filters as the body. Answers are parsed into ResponseUserList.
 */
package com.nd.uc.account.internal.net.request.search;

import android.net.Uri;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseUserList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模糊搜索组织（部门）下的人员；带路径或扩展过滤时用 POST 提交。
 */
class SearchUserWithinOrgDao extends CacheDao<ResponseUserList> {
    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/organizations/${org_id}/orgnodes/${node_id}/users/actions/search?keyword=${keyword}"
                + "&$limit=${limit}&$offset=${offset}";
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // Points the detail definition at this search URI and sets its expiry to 24*60*60, which
        // is 86400.
        return super.getDefaultDetailDefine()
                .withApi(getResourceUri())
                .withExpire(24 * 60 * 60);
    }

    ResponseUserList get(long orgId, long nodeId, String name, int offset, int limit, boolean explicitRequest,
                         List<String> pathList, List<Map<String, String>> extFilter) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("org_id", orgId);
        map.put("node_id", nodeId);
        // The keyword is percent-encoded before being bound into the query string. For example, "a
        // b" becomes "a%20b".
        map.put("keyword", Uri.encode(name));
        map.put("offset", offset);
        map.put("limit", limit);

        // With neither list having entries, the call uses the GET data layer and passes
        // explicitRequest on to it.
        if (CollectionUtils.isEmpty(pathList) && CollectionUtils.isEmpty(extFilter)) {
            return super.get(getDefaultDetailDataLayer(), map, explicitRequest);
        }
        // Only the lists that have entries go into the body. For example, with a path list but no
        // ext filter, the body holds just "path_list".
        Map<String, Object> body = new HashMap<>();
        if (!CollectionUtils.isEmpty(pathList)) {
            body.put("path_list", pathList);
        }
        if (!CollectionUtils.isEmpty(extFilter)) {
            body.put("ext_filter", extFilter);
        }
        return super.post(getResourceUri(), body, map, ResponseUserList.class);
    }

    @Override
    public List<String> getEncrypt() {
        // Hands Const.ENCRYPT_ITEMS to the base class through this getEncrypt override.
        return Const.ENCRYPT_ITEMS;
    }
}
