/*
 * Wraps the position ("node") data-access objects behind one public API. Each query method builds
 * a new Dao, forwards its arguments and the forceNet flag, and returns the Dao's typed response.
 * Any DaoException is logged as a warning and rethrown as NdUcSdkException, so callers only see
 * the SDK exception type. getNodeInfo goes through the degrade helper, which can fall back to a
 * placeholder node. getOrgInfosAndNodeInfos parses a raw JSON string itself and sorts each item
 * into an organization list or a node list. clearInstitutionDataCache empties the detail caches of
 * three of the Daos.
 */
package com.nd.uc.account.internal.net.request.node;

import android.text.TextUtils;
import android.util.Pair;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.response.org.ResponseCount;
import com.nd.uc.account.internal.bean.response.org.ResponseCountWithNodeIdList;
import com.nd.uc.account.internal.bean.response.org.ResponseIdList;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeList;
import com.nd.uc.account.internal.bean.response.org.ResponseNodeListWithCount;
import com.nd.uc.account.internal.bean.response.org.ResponseUserListWithCount;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;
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
 * 岗位接口
 */
public class NodeApi {

    /**
     * Log tag for the warning written in every catch block before the exception is converted.
     */
    private static final String TAG = NodeApi.class.getSimpleName();

    /**
     * 获取机构下指定岗位的员工数量
     *
     * @param nodeId            岗位 ID
     * @param searchInSubNode   是否在子岗位搜索
     * @param forceNet          是否强制走网络
     * @return                  员工数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCount GetCountOfUsersWithinNode(long instId, long nodeId, boolean searchInSubNode, boolean forceNet) throws NdUcSdkException {
        // A fresh Dao is created on every call, so no request state is kept in this class between
        // calls.
        try {
            GetCountOfUsersWithinNodeDao dao = new GetCountOfUsersWithinNodeDao();
            return dao.get(instId, nodeId, searchInSubNode, forceNet);
        } catch (DaoException e) {
            // Only the message is logged; the full exception is kept as input to the conversion
            // below.
            Logger.w(TAG, e.getMessage());
            // The conversion result is thrown rather than returned, so this method never returns
            // null because of a DaoException.
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * The params argument is not read. Only the child node public info, users-within-node and
     * child node detail caches are cleared; ancestor, count and node info Daos keep their cached
     * data.
     */
    public void clearInstitutionDataCache(Map<String, Object> params) throws NdUcSdkException {
        GetChildNodePublicInfosDao getChildNodePublicInfosDao = new GetChildNodePublicInfosDao();
        // The Dao is created only so that clearDetailCache can be called on it.
        getChildNodePublicInfosDao.clearDetailCache();
        GetUserInfosWithinNodeDao getUserInfosWithinNodeDao = new GetUserInfosWithinNodeDao();
        getUserInfosWithinNodeDao.clearDetailCache();
        GetChildNodesDao getChildNodesDao = new GetChildNodesDao();
        getChildNodesDao.clearDetailCache();
    }

    /**
     * 获取岗位所在组织下指定岗位的祖先岗位 ID 集合
     *
     * @param nodeId            岗位 ID
     * @param forceNet          是否强制走网络
     * @return                  岗位 ID 集合
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseIdList getAncestorNodeIdsWithinOrg(long orgId, long nodeId, boolean forceNet) throws NdUcSdkException {
        try {
            GetAncestorNodeIdsWithinOrgDao dao = new GetAncestorNodeIdsWithinOrgDao();
            // orgId goes first and nodeId second, matching the Dao's parameter order.
            return dao.get(orgId, nodeId, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取指定岗位所在组织的祖先岗位信息
     *
     * @param nodeId            岗位 ID
     * @param withExt           是否返回扩展域
     * @param forceNet          是否强制走网络
     * @return                  岗位信息
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseNodeList getAncestorOrgNodeInfosWithinOrg(long orgId, long nodeId, boolean withExt, boolean forceNet) throws NdUcSdkException {
        try {
            GetAncestorNodeInfosWithinOrgDao dao = new GetAncestorNodeInfosWithinOrgDao();
            // withExt is forwarded together with the two IDs, so extended fields are requested
            // only when the caller asks for them.
            return dao.get(orgId, nodeId, withExt, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 查询给定岗位的子岗位信息集合（公开信息）
     *
     * @param nodeId            岗位 ID
     * @param offset            查询偏移量
     * @param limit             返回数量限制
     * @param forceNet          是否强制走网络
     * @return                  岗位信息
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseNodeList getChildNodePublicInfos(long orgId, long nodeId, int offset, int limit, boolean forceNet) throws NdUcSdkException {
        try {
            GetChildNodePublicInfosDao dao = new GetChildNodePublicInfosDao();
            return dao.get(orgId, nodeId, offset, limit, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 查询给定岗位的子岗位信息集合
     *
     * @param nodeId            岗位 ID
     * @param offset            查询偏移量
     * @param limit             返回数量限制
     * @param withTag           是否返回岗位标签对应关系集合
     * @param withRelation      是否返回当前用户与岗位之间的关系标签
     * @param keyword           模糊搜索关键字
     * @param count             是否包含 count 参数
     * @param withExt           是否返回扩展字段
     * @param forceNet          是否强制走网络
     * @return                  岗位信息
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseNodeListWithCount getChildNodes(long orgId, long nodeId, int offset, int limit, boolean withTag, boolean withRelation, String keyword, boolean count, boolean withExt, boolean forceNet) throws NdUcSdkException {
        try {
            GetChildNodesDao dao = new GetChildNodesDao();
            // All ten arguments are forwarded in the same order in which this method receives
            // them.
            return dao.get(orgId, nodeId, offset, limit, withTag, withRelation, keyword, count, withExt, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取指定组织下的岗位数量
     *
     * @param nodeId            节点 ID
     * @param descendant        是否包含子孙岗位数量
     * @param forceNet          是否强制走网络
     * @return                  岗位数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCount getCountOfNodesWithinOrg(long orgId, long nodeId, boolean descendant, boolean forceNet) throws NdUcSdkException {
        try {
            GetCountOfNodeWithinOrgDao dao = new GetCountOfNodeWithinOrgDao();
            // descendant chooses whether positions below nodeId are included in the count.
            return dao.get(orgId, nodeId, descendant, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 通过岗位ID集合获取岗位下的成员数量
     *
     * @param nodeIds           岗位 ID 集合
     * @param forceNet          是否强制走网络
     * @return                  各岗位的成员数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCountWithNodeIdList getCountsOfUserWithinNode(long instId, List<Long> nodeIds, boolean forceNet) throws NdUcSdkException {
        try {
            GetCountsOfUserWithinNodeDao dao = new GetCountsOfUserWithinNodeDao();
            // The nodeIds list is passed through unchanged; handling of an empty list is left to
            // the Dao.
            return dao.get(instId, nodeIds, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取岗位信息
     *
     * @param nodeId            岗位 ID
     * @param withTag           返回用户标签关系集合
     * @param forceNet          是否强制走网络
     * @return                  岗位实体
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public NodeInternal getNodeInfo(final long orgId, final long nodeId, final boolean withTag, boolean forceNet, boolean isDegrade) throws NdUcSdkException {

        DegradeWrapper.OnDegradeRequestListener<NodeInternal> listener = new DegradeWrapper.OnDegradeRequestListener<NodeInternal>() {
            @Override
            public NodeInternal request() throws NdUcSdkException {
                try {
                    GetNodeInfoDao dao = new GetNodeInfoDao();
                    return dao.get(orgId, nodeId, withTag, forceNet);
                } catch (DaoException e) {
                    Logger.w(TAG, e.getMessage());
                    // The conversion happens inside request(), so the degrade helper receives an
                    // NdUcSdkException, not a DaoException.
                    throw ExceptionUtil.daoException2NdUcSdkException(e);
                }
            }

            @Override
            public NodeInternal mockData() {
                // The placeholder carries only nodeId; every other field keeps the default that
                // the NodeInternal constructor sets.
                return new NodeInternal(nodeId);
            }
        };

        // isDegrade and the NODE_INFO request type are handed to the degrade helper, and its
        // return value is passed back unchanged.
        return NdUcDagger.instance.getDegradeCmp().getDegradeHelper().wrapperDegradeRequest(isDegrade, Const.DegradeRequestType.NODE_INFO, listener);
    }

    /**
     * 获取岗位信息
     *
     * @param nodeIds           岗位 ID 集合
     * @param forceNet          是否强制走网络
     * @return                  岗位实体列表
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseNodeList getNodeInfos(long orgId, List<Long> nodeIds, boolean forceNet) throws NdUcSdkException {
        try {
            GetNodeInfosDao dao = new GetNodeInfosDao();
            return dao.get(orgId, nodeIds, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 根据岗位id集合获取岗位和组织信息的集合
     */
    public Pair<List<OrgInternal>, List<NodeInternal>> getOrgInfosAndNodeInfos(long instId, List<Long> ids, boolean forceNet) throws NdUcSdkException {
        try {
            GetOrgInfosAndNodeInfosDao dao = new GetOrgInfosAndNodeInfosDao();
            // This Dao returns the raw response text instead of a parsed bean, so the parsing
            // happens below.
            String result = dao.get(instId, ids, forceNet);
            // A null or empty response returns null rather than an empty pair, so callers must
            // check for null.
            if (TextUtils.isEmpty(result)) {
                return null;
            }

            // Both lists start empty, so a response whose items array is empty yields a pair of
            // two empty lists.
            Pair<List<OrgInternal>, List<NodeInternal>> pair = new Pair<>(new ArrayList<OrgInternal>(), new ArrayList<NodeInternal>());
            JSONObject jsonObject = new JSONObject(result);
            // getJSONArray throws JSONException when "items" is missing or is not an array; the
            // catch below converts it.
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // getInt throws when is_org is missing. Items with any value other than 0 or 1 are
                // skipped. Example: items [{is_org:1}, {is_org:0}, {is_org:2}] gives one org in
                // first, one node in second, and drops the third item.
                int isOrg = item.getInt("is_org");
                if (isOrg == 0) {
                    // getString(i) returns the item's JSON text, which json2pojo maps onto the
                    // entity class.
                    NodeInternal node = JsonUtils.json2pojo(jsonArray.getString(i), NodeInternal.class);
                    pair.second.add(node);
                } else if (isOrg == 1) {
                    OrgInternal org = JsonUtils.json2pojo(jsonArray.getString(i), OrgInternal.class);
                    pair.first.add(org);
                }
            }
            return pair;
        } catch (DaoException | JSONException | IOException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 从子岗位中搜集岗位的人
     *
     * @param nodeId            岗位 ID
     * @param offset            查询偏移量
     * @param limit             返回数量限制
     * @param keyword           模糊搜索关键字
     * @param withTag           是否返回用户标签关系集合
     * @param withRelation      是否返回当前用户与岗位之间的关系标签
     * @param count             是否包含 count 参数
     * @param forceNet          是否强制走网络
     * @return                  岗位用户实体
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseUserListWithCount getUserInfosWithinNode(long orgId, long nodeId, int offset, int limit, String keyword, boolean withTag, boolean withRelation, boolean count, boolean forceNet) throws NdUcSdkException {
        try {
            GetUserInfosWithinNodeDao dao = new GetUserInfosWithinNodeDao();
            return dao.get(orgId, nodeId, offset, limit, keyword, withRelation, withTag, count, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

}
