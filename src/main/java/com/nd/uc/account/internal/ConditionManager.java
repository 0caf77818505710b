/*
 * Reads organization condition groups and conditions through DAOs, always scoped to the
 * institution id held by the common component, and can drop both DAOs' detail caches. Each query
 * builds a fresh DAO and passes page and size straight through. Optional settings come from
 * otherParams with fixed defaults, and any DaoException is logged and converted into
 * NdUcSdkException so callers handle a single exception type.
 */
package com.nd.uc.account.internal;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Condition;
import com.nd.uc.account.bean.ConditionGroup;
import com.nd.uc.account.interfaces.IConditionManager;
import com.nd.uc.account.internal.bean.response.org.ResponseConditionGroupList;
import com.nd.uc.account.internal.bean.response.org.ResponseConditionList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.request.organization.condition.ConditionGroupListDao;
import com.nd.uc.account.internal.net.request.organization.condition.ConditionListDao;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.List;
import java.util.Map;

public class ConditionManager implements IConditionManager {

    private static final String TAG = "ConditionManager";

    /**
     * 清除机构数据缓存
     *
     * @param otherParams 其他参数
     */
    public void clearInstitutionDataCache(Map<String, Object> otherParams) throws NdUcSdkException {
        // otherParams is ignored here. The condition cache is cleared before the group cache, and
        // an exception from the first call skips the second.
        new ConditionListDao().clearDetailCache();
        new ConditionGroupListDao().clearDetailCache();
    }

    /**
     * 查询机构条件分组
     *
     * @param page        require
     * @param size        require
     * @param otherParams "force_net"
     */
    @Override
    public List<? extends ConditionGroup> getConditionGroupList(int page, int size, Map<String, Object> otherParams) throws NdUcSdkException {
        ConditionGroupListDao dao = new ConditionGroupListDao();
        try {
            // force_net falls back to false when the key or the map is absent. A null response
            // yields a null list rather than an empty one, so callers must check for null before
            // iterating.
            ResponseConditionGroupList responseConditionGroupList = dao.get(
                    NdUcDagger.instance.getCommonCmp().getInstId(),
                    page,
                    size,
                    ParamUtil.getBoolean(otherParams, "force_net", false));

            return responseConditionGroupList == null ? null : responseConditionGroupList.getItems();
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 机构条件查询
     *
     * @param groupId     require
     * @param page        require
     * @param size        require
     * @param otherParams "force_net", "condition_type", "keyword"
     */
    @Override
    public List<? extends Condition> getConditionList(String groupId, int page, int size, int sort, Map<String, Object> otherParams) throws NdUcSdkException {
        ConditionListDao dao = new ConditionListDao();
        try {
            // condition_type falls back to -1 and keyword to an empty string when absent, while
            // sort and groupId are passed unchanged. force_net again defaults to false.
            ResponseConditionList responseConditionList = dao.get(
                    NdUcDagger.instance.getCommonCmp().getInstId(),
                    groupId,
                    page,
                    size,
                    sort,
                    ParamUtil.getInt(otherParams, "condition_type", -1),
                    ParamUtil.getString(otherParams, "keyword", ""),
                    ParamUtil.getBoolean(otherParams, "force_net", false));

            // As with groups, a null response gives null instead of an empty list.
            return responseConditionList == null ? null : responseConditionList.getItems();
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

}
