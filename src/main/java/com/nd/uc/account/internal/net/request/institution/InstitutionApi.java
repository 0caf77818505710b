package com.nd.uc.account.internal.net.request.institution;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.entity.InstitutionInternal;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

/**
 * 院校相关操作
 *
 */
public class InstitutionApi {

    private static final String TAG = InstitutionApi.class.getSimpleName();

    /**
     * 获取院校基本信息.
     * @param appId app id
     * @param instCode 院校code
     * @param instName 院校名称
     * @return 返回InstitutionInternal
     * @throws NdUcSdkException 异常信息
     */
    public InstitutionInternal getInstitutionInfo(String appId, String instCode, String instName)
            throws NdUcSdkException {
        // Each call builds a new DAO, and a DaoException is logged at warn level and rethrown as
        // NdUcSdkException.
        try {
            return new GetInstitutionInfoDao().getInstitutionInfo(appId, instCode, instName);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取院校下组织/年级列表.
     * @param instId 院校标识
     * @return 返回ResponseOrgList
     * @throws NdUcSdkException 异常信息
     */
    public ResponseOrgList getOrgInfosByInstitution(long instId)
            throws NdUcSdkException {
        try {
            // No rebuild option on this path; use getOrgInfosWithinInstitution to force a refresh.
            return new GetOrgInfosByInstitutionDao().get(instId);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取院校下组织/年级列表.
     * @param instId 院校标识
     * @param personJoinType 人员加入类型
     * @param rebuild 是否强制刷新
     * @return 返回ResponseOrgList
     * @throws NdUcSdkException 异常信息
     */
    public ResponseOrgList getOrgInfosWithinInstitution(long instId, int personJoinType, boolean rebuild)
            throws NdUcSdkException {
        try {
            // A personJoinType below 0 is left out of the query.
            return new GetOrgInfosWithinInstitutionDao().get(instId, personJoinType, rebuild);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }
}
