/*
 * Searches the organizations of an institution by name, code and several optional filters, and
 * returns a ResponseOrgList. get builds one placeholder map and then takes one of two paths. By
 * default it makes a cached GET through the data layer defined in getDefaultDetailDefine; when
 * usePost is set, it makes a POST to the same URL template with path and extension filters in the
 * body. Both paths share the template from getResourceUri, so a new query parameter must be added
 * both there and to the map.
 */
package com.nd.uc.account.internal.net.request.search;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模糊搜索企业后台组织机构API类
 */

class SearchOrgWithinInstDao extends CacheDao<ResponseOrgList> {
    /**
     * Some placeholders get no map entry in a given call: these are the optional values that get
     * skips, such as org_path or the three area codes.
     */
    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/institutions/${inst_id}/organizations/actions/search" +
                "?name=${name}&org_code=${org_code}&with_ext=${with_ext}&org_path=${org_path}&" +
                "org_id=${org_id}&$offset=${offset}&$limit=${limit}&tag_filter=${tag_filter}&" +
                "person_join_type=${person_join_type}&area_code_level_one=${area_code_level_one}&" +
                "area_code_level_two=${area_code_level_two}&area_code_level_three=${area_code_level_three}";
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi(getResourceUri())
                // 相隔24h重新请求
                .withExpire(24 * 60 * 60);
    }

    /**
     * 搜索机构
     *
     * @param instId          机构ID
     * @param name            需要搜索的关键字
     * @param code            需要搜索的机构的机构代码的关键字
     * @param needExtInfo     是否需要获取扩展信息
     * @param explicitRequest 是否显示调用接口
     * @param orgPath         所搜子机构的节点路径(orgPath),多个对象之间用";"分隔
     * @param orgId           所搜子机构的ID
     * @param offset          从第几条数据开始
     * @param limit           最多获得条数
     * @param tagFilter       标签过滤
     * @param usePost         是否使用post提交请求
     * @param orgPathList     用户请求机构路径列表
     * @param extInfoMapList  用户请求扩展信息Map列表
     * @return 返回搜索结果集
     */
    ResponseOrgList get(long instId, String name, String code, boolean needExtInfo,
                        boolean explicitRequest,
                        String orgPath, long orgId, int offset, int limit,
                        String tagFilter, boolean usePost, List<String> orgPathList,
                        List<Map<String, String>> extInfoMapList, String personJoinType,
                        String areaCodeLevelOne, String areaCodeLevelTwo, String areaCodeLevelThree)
            throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("inst_id", instId);
        map.put("name", Uri.encode(name));
        // The organization code is put raw, while name, tag_filter and person_join_type are
        // URL-encoded.
        map.put("org_code", code);
        map.put("with_ext", String.valueOf(needExtInfo));
        map.put("offset", offset);
        map.put("limit", limit);
        // tag_filter is always put, even for a null or empty tagFilter, unlike in the user search,
        // where it is skipped.
        map.put("tag_filter", Uri.encode(tagFilter));
        if (!TextUtils.isEmpty(personJoinType)) {
            map.put("person_join_type", Uri.encode(personJoinType));
        }
        // Each area code is optional and is put without URL-encoding.
        if (!TextUtils.isEmpty(areaCodeLevelOne)) {
            map.put("area_code_level_one", areaCodeLevelOne);
        }
        if (!TextUtils.isEmpty(areaCodeLevelTwo)) {
            map.put("area_code_level_two", areaCodeLevelTwo);
        }
        if (!TextUtils.isEmpty(areaCodeLevelThree)) {
            map.put("area_code_level_three", areaCodeLevelThree);
        }
        if (!TextUtils.isEmpty(orgPath)) {
            map.put("org_path", orgPath);
        }
        // Only a positive orgId is sent, so 0 leaves org_id out.
        if (orgId > 0) {
            map.put("org_id", orgId);
        }

        // The POST path does not use explicitRequest or the data layer. Empty lists are left out,
        // so the body may be an empty map.
        if (usePost) {
            Map<String, Object> body = new HashMap<>();

            if (!CollectionUtils.isEmpty(orgPathList)) {
                // The path list goes under org_path_list here, whereas the user search body uses
                // path_list.
                body.put("org_path_list", orgPathList);
            }

            if (!CollectionUtils.isEmpty(extInfoMapList)) {
                body.put("ext_filter", extInfoMapList);
            }

            return super.post(getResourceUri(), body, map, ResponseOrgList.class);
        } else {
            return super.get(getDefaultDetailDataLayer(), map, explicitRequest);
        }
    }

    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }
}
