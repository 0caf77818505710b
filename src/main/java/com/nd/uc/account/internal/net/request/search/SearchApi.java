package com.nd.uc.account.internal.net.request.search;

import android.text.TextUtils;
import android.util.Pair;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;
import com.nd.uc.account.internal.bean.response.org.ResponseUserList;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索类API
 *
 */
public class SearchApi {
    /**
     * Every DaoException is logged under this tag at warn level before being converted.
     */
    private static final String TAG = SearchApi.class.getSimpleName();

    /**
     * 查询指定组织机构下的部门
     *
     * @param orgId           机构ID
     * @param withChildNode   部门ID
     * @param name            部门名称或拼音
     * @param needNodeExtInfo 是否需要包含扩展信息
     * @param descendant      是否递归搜索
     * @param explicitRequest 是否显式调用
     * @return 查询到的所有部门
     * @throws NdUcSdkException 异常
     */
    public ResponseNodeList searchNodeWithinOrg(long orgId, long withChildNode, String name,
                                                boolean needNodeExtInfo, boolean descendant, boolean explicitRequest)
            throws NdUcSdkException {
        // Each search creates a fresh DAO and wraps the call, so callers only ever see
        // NdUcSdkException.
        try {
            // withChildNode is passed to the DAO as the node id of the search.
            return new SearchNodeWithinOrgDao().get(orgId, withChildNode, name, needNodeExtInfo,
                    descendant, explicitRequest);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw (ExceptionUtil.daoException2NdUcSdkException(e));
        }
    }

    /**
     * 通过指定的关键字搜索人员信息
     *
     * @param name            人员名称或拼音
     * @param orgId           机构id
     * @param nodeId          部门id
     * @param offset          偏移量
     * @param limit           分页大小
     * @param explicitRequest 是否显式调用
     * @param pathList        搜索子机构的节点路径
     * @param extFilter       机构扩展信息检索过滤器
     * @return 查询到的人员
     * @throws NdUcSdkException 异常
     */
    public ResponseUserList searchUserWithinOrg(String name, long orgId, long nodeId, int offset, int limit,
                                                boolean explicitRequest, List<String> pathList,
                                                List<Map<String, String>> extFilter)
            throws NdUcSdkException {
        try {
            // The DAO takes orgId and nodeId before name, unlike this method; keep the order in
            // step if either signature changes.
            return new SearchUserWithinOrgDao().get(orgId, nodeId, name, offset, limit,
                    explicitRequest, pathList, extFilter);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw (ExceptionUtil.daoException2NdUcSdkException(e));
        }
    }

    /**
     * 通过指定的关键字搜索部门信息
     *
     * @param instId          机构id ，如果分页，返回此机构下的全部子机构及其子部门
     * @param name            部门名称或拼音
     * @param tagFilter       标签值过滤,多个标签用;隔开
     * @param needNodeExtInfo 是否需要包含扩展信息
     * @param explicitRequest 是否显式调用
     * @param pathList        搜索子机构的节点路径
     * @param extFilter       机构扩展信息检索过滤器
     * @return 查询到的机构和部门
     * @throws NdUcSdkException 异常
     */
    public Pair<List<OrgInternal>, List<NodeInternal>> searchNodeWithinInst(
            long instId, String name, String tagFilter,
            int offset, int limit, boolean needNodeExtInfo,
            boolean explicitRequest, String orgPath, long orgId,
            String path, boolean usePost,
            List<String> pathList, List<Map<String, String>> extFilter)
            throws NdUcSdkException {
        try {
            // The DAO returns the raw response text rather than a typed list, because
            // organizations and departments come back mixed in one array.
            String response = new SearchNodeWithinInstDao().get(instId, name, offset, limit, tagFilter, needNodeExtInfo,
                    explicitRequest, orgPath, orgId, path, usePost,
                    pathList, extFilter);

            // A null or empty response yields null, not an empty pair, so callers must check for
            // null.
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            // first holds organizations and second holds departments. Both start empty, so a
            // response with no items gives two empty lists.
            Pair<List<OrgInternal>, List<NodeInternal>> ret = new Pair<>(new ArrayList<OrgInternal>(), new ArrayList<NodeInternal>());
            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray throws JSONException when "items" is missing; that is converted to
            // NdUcSdkException below.
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            // Each item is first read as an object to test org_code, then its JSON text is parsed
            // again into the matching type.
            for (int i = 0; i < jsonArray.length(); i++) {
                // 如果org_code为空，则说明此为部门；如果org_code字段存在，则此为组织机构，不要尝试用node_id判断。
                if (TextUtils.isEmpty(jsonArray.getJSONObject(i).optString("org_code", null))) {
                    // 部门
                    NodeInternal node = JsonUtils.json2pojo(jsonArray.getString(i), NodeInternal.class);
                    ret.second.add(node);
                } else {
                    // 机构
                    OrgInternal obj = JsonUtils.json2pojo(jsonArray.getString(i), OrgInternal.class);
                    ret.first.add(obj);
                }
            }

            return ret;

        } catch (DaoException | JSONException | IOException e) {
            Logger.w(TAG, e.getMessage());
            // JSONException and IOException go through the same converter as DaoException.
            throw (ExceptionUtil.daoException2NdUcSdkException(e));
        }
    }

    /**
     * 通过指定的关键字搜索机构信息
     *
     * @param instId          机构id ，如果分页，返回此机构下的全部子机构及其子部门
     * @param orgCode         按照机构代码进行模糊匹配
     * @param name            机构名称或拼音
     * @param needOrgExtInfo  是否需要包含扩展信息
     * @param explicitRequest 是否显式调用
     * @param orgPath         所搜子机构的节点路径(orgPath),多个节点路径之间用";"分隔
     * @param orgId           机构id
     * @param offset          偏移量
     * @param limit           分页大小
     * @param tagFilter       机构类型编码,支持多个逗号分隔的类型编码组合
     * @param usePost         是否使用 post 方式
     * @param orgPathList     搜索子机构的节点路径
     * @param extFilter       机构扩展信息检索过滤器
     *                        person_join_type  人员加入方式 唯一编码
     *                        area_code_level_one 一级区域代码
     *                        area_code_level_two 二级区域代码
     *                        area_code_level_three 三级区域代码
     * @return 查询到的所有机构
     * @throws NdUcSdkException 异常
     */
    public ResponseOrgList searchOrgWithinInst(long instId, String name, String orgCode,
                                               boolean needOrgExtInfo,
                                               boolean explicitRequest, String orgPath, long orgId,
                                               int offset, int limit, String tagFilter,
                                               boolean usePost, List<String> orgPathList,
                                               List<Map<String, String>> extFilter, String personJoinType,
                                               String areaCodeLevelOne, String areaCodeLevelTwo, String areaCodeLevelThree)
            throws NdUcSdkException {
        try {
            // personJoinType and the three area codes are sent only when non-empty; see
            // SearchOrgWithinInstDao.
            return new SearchOrgWithinInstDao().get(instId, name, orgCode, needOrgExtInfo,
                    explicitRequest, orgPath, orgId, offset, limit, tagFilter, usePost, orgPathList, extFilter,
                    personJoinType, areaCodeLevelOne, areaCodeLevelTwo, areaCodeLevelThree);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw (ExceptionUtil.daoException2NdUcSdkException(e));
        }
    }

    /**
     * 通过指定的关键字搜索人员信息
     *
     * @param instId          机构id ，如果分页，返回此机构下的全部子机构及其子部门
     * @param orgId           机构id
     * @param nodeId          部门id
     * @param name            人员名称或拼音
     * @param orgCode         按照机构代码进行模糊匹配
     * @param tagFilter       标签过滤
     * @param offset          偏移量，默认从0开始
     * @param limit           分页大小
     * @param needUserExtInfo 是否需要包含扩展信息
     * @param explicitRequest 是否显式调用
     * @param orgPath         搜索scope范围内的子机构(含自己)，节点path，分号分隔
     * @param roleCodeFilter  人员类型编码，可传入多个编码，逗号分隔
     * @param path            搜索scope范围内的所有子部门(不含自己)，节点path，分号分隔
     * @param usePost         是否使用 post 方式
     * @param pathList        搜索子机构的节点路径
     * @param extFilter       机构扩展信息检索过滤器
     * @return 查询到的人员
     * @throws NdUcSdkException 异常
     */
    public ResponseUserList searchUserWithinInst(long instId, long orgId, long nodeId, String name,
                                                 String orgCode, String tagFilter,
                                                 int offset, int limit,
                                                 boolean needUserExtInfo,
                                                 boolean explicitRequest, String orgPath, String roleCodeFilter,
                                                 String path, boolean usePost, List<String> pathList, List<Map<String, String>> extFilter)
            throws NdUcSdkException {
        try {
            // The DAO takes offset and limit before orgCode and tagFilter, unlike this method;
            // keep the two orders in step.
            return new SearchUserWithinInstDao().get(instId, orgId, nodeId, name, offset, limit, orgCode,
                    tagFilter, needUserExtInfo, explicitRequest, orgPath, roleCodeFilter, path,
                    usePost, pathList, extFilter);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw (ExceptionUtil.daoException2NdUcSdkException(e));
        }
    }

    /**
     * 清除当前企业的所有数据缓存
     *
     * @param otherParams 未使用
     * @throws NdUcSdkException 异常
     */
    public void clearInstitutionDataCache(Map<String, Object> otherParams) throws NdUcSdkException {
        // Clears only the detail caches of the three institution-wide searches; the org-level node
        // search cache is kept. instId is not read.
        new SearchUserWithinInstDao().clearDetailCache();
        new SearchNodeWithinInstDao().clearDetailCache();
        new SearchOrgWithinInstDao().clearDetailCache();
    }
}
