package com.nd.uc.account.internal.net.request.search;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模糊搜索企业后台部门API类
 */

class SearchNodeWithinInstDao extends CacheDao<String> {
    /**
     * The same template serves both the cached GET and the POST below, so changing it changes
     * both.
     */
    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/nodes/actions/search"
                + "?keyword=${keyword}&tag_filter=${tag_filter}&with_ext=${with_ext}"
                + "&$limit=${limit}&$offset=${offset}&node_path=${node_path}&org_path=${org_path}&org_id=${org_id}";
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi(getResourceUri())
                // 相隔24h重新请求
                .withExpire(24 * 60 * 60);
    }

    /**
     * 搜索部门或机构信息
     *
     * @param instId          机构ID
     * @param name            需要搜索的关键字
     * @param offset          从第几条数据开始获取
     * @param limit           最多获得几条数据
     * @param tagFilter       标签过滤
     * @param needExtInfo     是否返回扩展信息
     * @param explicitRequest 是否显示调用接口
     * @param orgPath         所搜子机构的节点路径(orgPath),多个对象之间用";"分隔
     * @param orgId           所搜子机构的ID
     * @param nodePath        部门节点路径(nodePath),多个对象之间用";"分隔
     * @param usePost         是否使用post提交请求
     * @param orgPathList     用户请求机构路径列表
     * @param extInfoMapList  用户请求扩展信息Map列表
     * @return 返回搜索结果
     */
    String get(long instId, String name, int offset, int limit,
               String tagFilter, boolean needExtInfo, boolean explicitRequest,
               String orgPath, long orgId, String nodePath, boolean usePost,
               List<String> orgPathList, List<Map<String, String>> extInfoMapList) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("inst_id", instId);
        map.put("keyword", Uri.encode(name));
        map.put("offset", offset);
        map.put("limit", limit);
        // tagFilter and keyword are URL-encoded here, while orgPath and nodePath are put as given.
        map.put("tag_filter", Uri.encode(tagFilter));
        map.put("with_ext", String.valueOf(needExtInfo));
        // org_path, node_path and org_id are put only when set. An orgId of zero or below counts
        // as unset.
        if (!TextUtils.isEmpty(orgPath)) {
            map.put("org_path", orgPath);
        }
        if (!TextUtils.isEmpty(nodePath)) {
            map.put("node_path", nodePath);
        }
        if (orgId > 0) {
            map.put("org_id", orgId);
        }

        // The POST sends the same query map plus a JSON body. explicitRequest is not passed on
        // this path.
        if (usePost) {
            Map<String, Object> body = new HashMap<>();

            // Empty lists are left out, so the body may be an empty map. Paths are sent under
            // "path_list".
            if (!CollectionUtils.isEmpty(orgPathList)) {
                body.put("path_list", orgPathList);
            }

            if (!CollectionUtils.isEmpty(extInfoMapList)) {
                body.put("ext_filter", extInfoMapList);
            }

            // The result is the raw response text, which SearchApi splits into organizations and
            // departments.
            return super.post(getResourceUri(), body, map, String.class);
        } else {
            return super.get(getDefaultDetailDataLayer(), map, explicitRequest);
        }
    }
}
