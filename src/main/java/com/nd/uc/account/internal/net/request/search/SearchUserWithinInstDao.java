/*
 * Searches the users of an institution by keyword, with optional organization, department, path,
 * tag and role filters, and returns a ResponseUserList. get fills a placeholder map for the URL
 * template from getResourceUri. It then sends the map as a cached GET through the data layer with
 * a 24-hour expiry or, when usePost is set, as a POST carrying path and extension filters in the
 * body. getEncrypt reports the shared Const.ENCRYPT_ITEMS fields.
 */
package com.nd.uc.account.internal.net.request.search;

import android.net.Uri;
import android.text.TextUtils;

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
 * 模糊搜索企业后台人员API类
 */

class SearchUserWithinInstDao extends CacheDao<ResponseUserList> {
    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/users/actions/search?keyword=${keyword}"
                + "&org_code=${org_code}&tag_filter=${tag_filter}&with_ext=${with_ext}&org_id=${org_id}&node_id=${node_id}"
                + "&$limit=${limit}&$offset=${offset}&node_path=${node_path}&org_path=${org_path}"
                + "&role_code_filter=${role_code_filter}";
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi(getResourceUri())
                // 相隔24h重新请求
                .withExpire(24 * 60 * 60);
    }

    /**
     * 搜索组织机构下的人员信息
     *
     * @param instId          企业ID
     * @param orgId           企业所属组织ID
     * @param nodeId          部门ID
     * @param name            需要搜索的关键字
     * @param offset          从第几条数据开始
     * @param limit           最多获得条数
     * @param code            搜索机构代码
     * @param tagFilter       标签过滤
     * @param needExtInfo     是否返回扩展信息
     * @param explicitRequest 是否显式调用API
     * @param orgPath         搜索scope范围内的子机构(含自己)，节点path，分号分隔
     * @param roleCodeFilter  人员类型编码过滤
     * @param nodePath        部门节点路径
     * @param usePost         是否使用post提交请求
     * @param orgPathList     用户请求机构路径列表
     * @param extInfoMapList  用户请求扩展信息Map列表
     * @return 返回搜索结果集
     */
    ResponseUserList get(long instId, long orgId, long nodeId, String name,
                         int offset, int limit, String code, String tagFilter,
                         boolean needExtInfo, boolean explicitRequest, String orgPath,
                         String roleCodeFilter, String nodePath,
                         boolean usePost, List<String> orgPathList,
                         List<Map<String, String>> extInfoMapList) throws DaoException {

        Map<String, Object> map = new HashMap<>();
        map.put("inst_id", instId);
        // IDs of 0 or below count as absent, so orgId 0 and nodeId 0 add neither org_id nor
        // node_id.
        if (orgId > 0) {
            map.put("org_id", orgId);
        }
        if (nodeId > 0) {
            map.put("node_id", nodeId);
        }
        // Paths are put without URL-encoding, and null or empty paths are skipped.
        if (!TextUtils.isEmpty(orgPath)) {
            map.put("org_path", orgPath);
        }
        if (!TextUtils.isEmpty(nodePath)) {
            map.put("node_path", nodePath);
        }
        // keyword and org_code are put even when empty, and only the keyword is URL-encoded.
        map.put("keyword", Uri.encode(name));
        map.put("org_code", code);
        // Filter strings are URL-encoded and skipped when null or empty, so a role filter of "a,b"
        // is stored as "a%2Cb".
        if (!TextUtils.isEmpty(tagFilter)) {
            map.put("tag_filter", Uri.encode(tagFilter));
        }
        if (!TextUtils.isEmpty(roleCodeFilter)) {
            map.put("role_code_filter", Uri.encode(roleCodeFilter));
        }
        // Stored as "true" or "false", and offset and limit are put unchecked.
        map.put("with_ext", String.valueOf(needExtInfo));
        map.put("offset", offset);
        map.put("limit", limit);

        // The POST branch does not use explicitRequest or the data layer. Lists that
        // CollectionUtils reports as empty are omitted, so the body can be an empty map.
        if (usePost) {
            Map<String, Object> body = new HashMap<>();

            if (!CollectionUtils.isEmpty(orgPathList)) {
                // The path list goes under path_list here, while the organization search body uses
                // org_path_list.
                body.put("path_list", orgPathList);
            }

            if (!CollectionUtils.isEmpty(extInfoMapList)) {
                body.put("ext_filter", extInfoMapList);
            }

            return super.post(getResourceUri(), body, map, ResponseUserList.class);
        } else {
            return super.get(getDefaultDetailDataLayer(), map, explicitRequest);
        }
    }

    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }
}
