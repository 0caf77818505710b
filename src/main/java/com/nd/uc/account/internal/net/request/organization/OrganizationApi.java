package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.response.org.ResponseCount;
import com.nd.uc.account.internal.bean.response.org.ResponseCountWithOrgIdList;
import com.nd.uc.account.internal.bean.response.org.ResponseIdList;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgListWithCount;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgsList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * 组织机构接口
 */
public class OrganizationApi {
    /**
     * Log tag for the warning written before every DaoException is rethrown.
     */
    private static final String TAG = OrganizationApi.class.getSimpleName();

    /**
     * Clears only the two child-org list caches. Ancestor, count and single-org results stay
     * cached.
     */
    public void clearInstitutionDataCache(Map<String, Object> params) throws NdUcSdkException {
        GetChildOrgPublicInfosDao getChildOrgPublicInfosDao = new GetChildOrgPublicInfosDao();
        getChildOrgPublicInfosDao.clearDetailCache();
        GetChildOrgInfosDao getChildOrgInfosDao = new GetChildOrgInfosDao();
        getChildOrgInfosDao.clearDetailCache();
    }

    /**
     * 获取指定组织全路径的ID
     *
     * @param orgId     组织 ID
     * @param forceNet  是否强制走网络
     * @return          返回指定组织全路径的ID
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseIdList getAncestorOrgIds(long instId, long orgId, boolean forceNet) throws NdUcSdkException {
        // Each call builds a new Dao and turns any DaoException into NdUcSdkException after
        // logging it.
        try {
            GetAncestorOrgIdsDao dao = new GetAncestorOrgIdsDao();
            return dao.get(instId, orgId, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取指定组织全路径的组织信息
     *
     * @param orgId         组织 ID
     * @param forceNet      是否强制走网络
     * @return              返回指定组织全路径的组织信息
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseOrgsList getAncestorOrgInfos(long instId, long orgId, boolean withExt, boolean forceNet) throws NdUcSdkException {
        // withExt is passed through to the Dao, which sends it as a "true"/"false" query value.
        try {
            GetAncestorOrgInfosDao dao = new GetAncestorOrgInfosDao();
            return dao.get(instId, orgId, withExt, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取指定组织下的组织集合
     *
     * @param orgId            Long    组织 ID
     * @param offset           Integer 查询偏移量
     * @param limit            Integer 返回数量限制
     * @param withTag          Boolean 是否返回 tag 字段
     * @param withRelation     Boolean 是否返回组织关系
     * @param count            Boolean 是否包含 count 参数
     * @param withExt          Boolean 是否返回扩展字段
     * @param forceNet         是否强制走网络
     * @return                  子组织信息集合
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseOrgListWithCount getChildOrgInfos(long instId, long orgId, int offset, int limit, boolean withTag,
                                         boolean withRelation, boolean count, boolean withExt, boolean forceNet) throws NdUcSdkException {
        // withTag, withRelation, count and withExt are passed in the Dao's own order, which
        // matches this method's parameters.
        try {
            GetChildOrgInfosDao dao = new GetChildOrgInfosDao();
            return dao.get(instId, orgId, offset, limit, withTag, withRelation, count, withExt, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取指定组织下的组织集合（公开信息）
     *
     * @param orgId 组织 ID
     * @param offset 查询偏移量
     * @param limit 返回数量限制
     * @param withRelation  是否返回当前用户与组织之间的关系标签
     * @param count 是否包含 count 参数
     * @param forceNet 是否强制走网络
     * @return 子组织信息集合
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseOrgListWithCount getChildOrgPublicInfos(long instId, long orgId, int offset, int limit, boolean withRelation, boolean count, boolean forceNet) throws NdUcSdkException {
        // The public variant takes no withTag or withExt, so only relation and count flags reach
        // the request.
        try {
            GetChildOrgPublicInfosDao dao = new GetChildOrgPublicInfosDao();
            return dao.get(instId, orgId, offset, limit, withRelation, count, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取机构下的岗位数量
     *
     * @param orgId 组织ID
     * @param searchInSubOrg 是否在子组织进行搜索
     * @param forceNet 是否强制走网络
     * @return  岗位数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCount getCountOfNodesWithinInst(long instId, long orgId, boolean searchInSubOrg, boolean forceNet) throws NdUcSdkException {
        // searchInSubOrg becomes the Dao's descendant flag.
        try {
            GetCountOfNodesWithinInstDao dao = new GetCountOfNodesWithinInstDao();
            return dao.get(instId, orgId, searchInSubOrg, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取组织下的员工数量
     *
     * @param orgId 组织ID
     * @param searchInSubOrg 是否在子组织进行搜索
     * @param forceNet 是否强制走网络
     * @return  人员数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCount getCountOfUsersWithinOrg(long instId, long orgId, boolean searchInSubOrg, boolean forceNet) throws NdUcSdkException {
        // searchInSubOrg becomes the Dao's descendant flag for the user count.
        try {
            GetCountOfUserWithinOrgDao dao = new GetCountOfUserWithinOrgDao();
            return dao.get(instId, orgId, searchInSubOrg, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取多组织下的员工数量
     *
     * @param instId         机构ID
     * @param orgIds         组织ID列表
     * @param forceNet       是否强制走网络
     * @return  人员数量
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseCountWithOrgIdList getCountsOfUserWithinOrg(long instId, List<Long> orgIds, boolean forceNet) throws NdUcSdkException {
        try {
            GetCountsOfUserWithinOrgDao dao = new GetCountsOfUserWithinOrgDao();
            // The Dao takes forceNet before orgIds, the reverse of this method's parameter order.
            return dao.get(instId, forceNet, orgIds);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取组织信息
     *
     * @param orgId         组织 ID
     * @param withRelation  返回用户关系集合
     * @param forceNet      是否强制走网络
     * @return              组织实体
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public OrgInternal getOrgInfo(final long orgId, final boolean withRelation,
                                  final boolean withTag, boolean forceNet, boolean isDegrade) throws NdUcSdkException {

        // The listener gives the degrade helper a real request and a fallback org built locally.
        DegradeWrapper.OnDegradeRequestListener<OrgInternal> listener = new DegradeWrapper.OnDegradeRequestListener<OrgInternal>() {
            @Override
            public OrgInternal mockData() {
                // The fallback org is built from orgId alone and holds no data fetched from the
                // server.
                return new OrgInternal(orgId);
            }

            @Override
            public OrgInternal request() throws NdUcSdkException {
                // A DaoException is converted here, so the degrade helper only ever sees
                // NdUcSdkException.
                try {
                    GetOrgInfoDao dao = new GetOrgInfoDao();
                    return dao.get(orgId, withRelation, withTag, forceNet);
                } catch (DaoException e) {
                    Logger.w(TAG, e.getMessage());
                    throw ExceptionUtil.daoException2NdUcSdkException(e);
                }
            }
        };

        // The choice between request() and mockData() is made inside the degrade helper from
        // isDegrade. This method passes 3 in the middle argument; NodeApi.getNodeInfo passes 4.
        return NdUcDagger.instance.getDegradeCmp().getDegradeHelper().wrapperDegradeRequest(isDegrade, Const.DegradeRequestType.ORG_INFO, listener);
    }

    /**
     * 获取多组织基本信息
     *
     * @param orgIds    组织 ID列表
     * @param withRelation  返回用户关系集合
     * @param forceNet      是否强制走网络
     * @return              组织实体列表
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseOrgList getOrgInfos(List<Long> orgIds, boolean withRelation, boolean forceNet) throws NdUcSdkException {
        try {
            GetOrgInfosDao dao = new GetOrgInfosDao();
            // Takes no instId and no forceNet-independent cache switch beyond forceNet itself.
            return dao.get(orgIds, withRelation, forceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取多组织公开信息
     *
     * @param orgIds        组织 ID列表
     * @return              组织实体列表
     * @throws NdUcSdkException 认证信息错误、参数错误、服务器返回错误、网络传输错误
     */
    public ResponseOrgList getOrgPublicInfos(String instId, List<String> orgIds) throws NdUcSdkException {
        // This method takes instId and orgIds as strings, unlike the long ids used elsewhere, and
        // has no forceNet flag.
        try {
            GetOrgPublicInfosDao dao = new GetOrgPublicInfosDao();
            return dao.get(instId, orgIds);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

}
