/*
 * Declares the organization directory contract for institutions, organizations, nodes inside
 * organizations and users. It covers lookups by id or batch, ancestor and child listings,
 * searches, counts and user updates. Most methods take an extra params map and throw
 * NdUcSdkException. Methods marked @WorkerThread are meant to be called off the main thread, and
 * lint checks that mark. The interface also hands out the custom group and condition sub-managers.
 */
package com.nd.uc.account.interfaces;

import android.util.Pair;

import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.BizAttributeConfig;
import com.nd.uc.account.bean.Identity;
import com.nd.uc.account.bean.Institution;
import com.nd.uc.account.bean.Node;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public interface IOrgManager {

    /**
     * Like every interface field this is implicitly public static final, so implementations and
     * callers share the same zero value under this name.
     */
    int ROOT_ID = 0;

    /**
     * The annotation has SOURCE retention, so only lint checks that the type argument of
     * getOrgPublicInfos is one of the three constants below. At runtime any string passes through.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TYPE_ORG_CODE, TYPE_ORG_ID, TYPE_ORG_IDENTITY})
    @interface TypeOrg {
    }

    String TYPE_ORG_CODE = "org_code";
    String TYPE_ORG_ID = "org_id";
    String TYPE_ORG_IDENTITY = "org_identity";

    void clearInstitutionDataCache(Map<String, Object> params) throws NdUcSdkException;

    /**
     * Gives access to the custom group sub-manager and can throw instead of returning.
     */
    ICustomGroupManager getICustomGroupManager() throws NdUcSdkException;

    IConditionManager getIConditionManager() throws NdUcSdkException;

    /**
     * This is the one lookup keyed by an institution code string rather than a numeric id.
     */
    @WorkerThread
    Institution getInstitutionInfo(String instCode) throws NdUcSdkException;

    /**
     * This and the Degrade variant below take identical arguments and return the same type. The
     * shown code does not say how the two differ.
     */
    Org getOrgInfo(long orgId, Map<String, Object> params) throws NdUcSdkException;

    Org getOrgInfoDegrade(long orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * This is the batch form of getOrgInfo. The result is a plain List<Org>, so callers may treat
     * it as a list of exact Org elements.
     */
    List<Org> getOrgInfos(List<Long> orgIds, Map<String, Object> params) throws NdUcSdkException;

    Node getNodeInfo(long orgId, long nodeId, Map<String, Object> params) throws NdUcSdkException;

    Node getNodeInfoDegrade(long orgId, long nodeId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Every requested node id is looked up under the single orgId given.
     */
    List<Node> getNodeInfos(long orgId, List<Long> nodeIds, Map<String, Object> params) throws NdUcSdkException;

    /**
     * The wildcard return type lets callers read BizAttributeConfig elements but not add to the
     * list.
     */
    @WorkerThread
    List<? extends BizAttributeConfig> getOrgAttributeConfigs(long orgId, Map<String, Object> params)
            throws NdUcSdkException;

    User getUserInfo(long userId, Map<String, Object> params) throws NdUcSdkException;

    User getUserInfoDegrade(long userId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Deprecated in favour of the overload below, which takes the same ids plus a params map.
     */
    @Deprecated
    List<User> getUserInfos(List<Long> userIds) throws NdUcSdkException;

    List<User> getUserInfos(List<Long> userIds, Map<String, Object> params) throws NdUcSdkException;

    String getAvatarUrl(long userId, int fileSize);

    @WorkerThread
    List<? extends Identity> getUserIdentities(long userId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Only node ids go in. The Pair's first element holds organizations and the second holds
     * nodes.
     */
    Pair<List<Org>, List<Node>> getOrgInfosAndNodeInfos(List<Long> nodeIds, Map<String, Object> params) throws NdUcSdkException;

    //组织信息，组织树信息
    @WorkerThread
    List<? extends Org> getOrgInfosWithinInstitution(Map<String, Object> params) throws NdUcSdkException;

    @WorkerThread
    List<Org> getOrgInfosByInstitution() throws NdUcSdkException;

    /**
     * Paged with offset and limit, and it returns organizations and nodes together in one Pair.
     */
    @WorkerThread
    Pair<List<Org>, List<Node>> searchNodeWithinInst(String searchData, int offset, int limit, Map<String, Object> params)
            throws NdUcSdkException;

    @WorkerThread
    List<Org> searchOrgWithinInst(String searchData, String type, Map<String, Object> params) throws NdUcSdkException;

    /**
     * The type selects how each entry of orgCodeList is read: as an org code, an org id or an org
     * identity.
     */
    @WorkerThread
    List<Org> getOrgPublicInfos(@TypeOrg String type, List<String> orgCodeList) throws NdUcSdkException;

    @WorkerThread
    List<User> searchUserWithinInst(String searchData, int offset, int limit, Map<String, Object> params)
            throws NdUcSdkException;

    @WorkerThread
    List<Org> getChildOrgPublicInfos(long orgId, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Takes sortType and sortExt instead of the offset and limit that getChildNodeInfos uses.
     */
    @WorkerThread
    List<? extends Node> getChildNodePublicInfos(long orgId, long parentNodeId,
                                                int sortType, int sortExt, Map<String, Object> params)
            throws NdUcSdkException;

    @WorkerThread
    List<Org> getChildOrgInfos(long orgId, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    @WorkerThread
    List<Node> getChildNodeInfos(long orgId, long parentNodeId, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Paged with offset and limit within one node of one organization.
     */
    @WorkerThread
    List<User> getUserInfosWithinNode(long orgId, long nodeId, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    /**
     * @return List<Org>  由根部到当前
     */
    @WorkerThread
    List<List<Org>> getAncestorOrgInfos(long orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Returns ids only, whereas getAncestorOrgInfos returns a list of Org lists.
     */
    @WorkerThread
    List<Long> getAncestorOrgIds(long orgId, Map<String, Object> params) throws NdUcSdkException;

    @WorkerThread
    List<Node> searchNodeWithinOrg(long orgId, long nodeId, String searchData, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Argument order differs from searchUserWithinNode: searchData comes first here and third
     * there, so positional calls are easy to swap.
     */
    @WorkerThread
    List<User> searchUserWithinOrg(String searchData, long orgId, long nodeId, int offset, int limit, Map<String, Object> params)
            throws NdUcSdkException;

    @WorkerThread
    List<User> searchUserWithinNode(long orgId, long nodeId, String searchData, int offset, int limit, Map<String, Object> params)
            throws NdUcSdkException;

    /**
     * @return List<Node>  由根部到当前
     */
    @WorkerThread
    List<Node> getAncestorNodeInfosWithinOrg(long orgId, long nodeId, Map<String, Object> params) throws NdUcSdkException;

    @WorkerThread
    List<Long> getAncestorNodeIdsWithinOrg(long orgId, long nodeId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * This is the only write operation here, and it returns the resulting User.
     */
    @WorkerThread
    User updateUserInfo(long userId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 获取节点下用户总数
     */
    @WorkerThread
    int getCountOfUserWithinNode(long orgId, long nodeId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * The result map is keyed by node id, with each value being that node's user count.
     */
    @WorkerThread
    Map<Long, Integer> getCountsOfUserWithinNode(long orgId, List<Long> nodeIds, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 获取单位下用户总数(有查看权限的)
     */
    @WorkerThread
    int getCountOfUsersWithinOrg(long orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * The result map is keyed by organization id, and the ids come from a list with no single
     * parent org.
     */
    @WorkerThread
    Map<Long, Integer> getCountsOfUserWithinOrg(List<Long> orgIds, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Counts nodes under parentNodeId in the given organization.
     */
    @WorkerThread
    int getCountOfNodesWithinOrg(long orgId, long parentNodeId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * The only count scoped by an institution id rather than an organization.
     */
    @WorkerThread
    int getCountOfNodesWithinInst(long instId, Map<String, Object> params) throws NdUcSdkException;
}
