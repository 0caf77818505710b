/*
 * Reads custom groups through two DAO classes, one for paged lists and one for single groups. A
 * "force_net" entry in the params map becomes the DAO's force flag. A DaoException is logged as a
 * warning and converted to NdUcSdkException before it reaches callers. The manager holds no state,
 * because every call creates its own DAO, and clearInstitutionDataCache clears the detail cache of
 * both DAO kinds.
 */
package com.nd.uc.account.internal;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.CustomGroup;
import com.nd.uc.account.interfaces.ICustomGroupManager;
import com.nd.uc.account.internal.bean.response.org.ResponseCustomGroupList;
import com.nd.uc.account.internal.net.request.organization.group.CustomGroupDao;
import com.nd.uc.account.internal.net.request.organization.group.CustomGroupListDao;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.List;
import java.util.Map;

/**
 * 自定义群组管理
 */
public class CustomGroupManager implements ICustomGroupManager {
    /**
     * Tag passed to Logger.w for the DAO failure warnings in this class.
     */
    private static final String TAG = "CustomGroupManager";

    /** 根据查询条件获取群组列表
     *
     * @param offset    开始位置
     * @param pageSize   页面最大资料项个数
     * @param groupType  群组类型
     * @param params     扩展参数，"force_net" 表示是否强制从服务器读取
     * @return <code>List<? extends CustomGroup></code> 群信息
     * @throws NdUcSdkException
     */
    @Override
    public List<? extends CustomGroup> getCustomGroups(int offset, int pageSize, int groupType, Map<String, Object> params) throws NdUcSdkException {

        // A fresh DAO is created per call, so the manager itself keeps nothing between calls.
        CustomGroupListDao customGroupListDao = new CustomGroupListDao();
        // Defaults to false when the key is absent, leaving the choice between cached and server
        // data to the DAO.
        boolean bForceNet = ParamUtil.getBoolean(params, "force_net", false);
        ResponseCustomGroupList customGroupList = null;
        try {
            customGroupList = customGroupListDao.get(offset, pageSize, groupType, bForceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
        // A null response yields null rather than an empty list, so callers must check for null
        // before iterating.
        return null == customGroupList ? null : customGroupList.getItems();
    }

    /** 根据群组ID获取其群信息
     *
     * @param customGroupId 群组ID
     * @param params       扩展参数，"force_net" 表示是否强制从服务器读取
     * @return <code>CustomGroup</code> 群信息
     * @throws NdUcSdkException
     */
    @Override
    public CustomGroup getCustomGroup(String customGroupId, Map<String, Object> params) throws NdUcSdkException {
        CustomGroupDao customGroupDao = new CustomGroupDao();

        boolean bForceNet = ParamUtil.getBoolean(params, "force_net", false);
        try {
            // The group id is passed through unchecked, and the DAO's result is returned as is,
            // including a null one.
            return customGroupDao.get(customGroupId, bForceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * Clears the detail caches of both the list DAO and the single-group DAO, so both read paths
     * are reset together; the params argument is not read.
     */
    public void clearInstitutionDataCache(Map<String, Object> params) throws NdUcSdkException {
        new CustomGroupListDao().clearDetailCache();
        new CustomGroupDao().clearDetailCache();
    }
}
