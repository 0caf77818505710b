/*
 * Fetches the org/grade list under one institution, chosen by its numeric id, through a GET that
 * is cached for one day. The field list for getEncrypt is the shared Const.ENCRYPT_ITEMS.
 * get(long) wraps the id into the parameter map for the ${inst_id} path segment and delegates to
 * CacheDao.
 */
package com.nd.uc.account.internal.net.request.institution;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /institutions/:inst_id/orgs
 * <p>获取院校下组织/年级列表</p>
 * <p>UC缓存一天</p>
 *
 */
class GetOrgInfosByInstitutionDao extends CacheDao<ResponseOrgList> {

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/orgs")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        // Uses the shared list from Const, unlike the DAOs in this document that declare their own
        // field list.
        return Const.ENCRYPT_ITEMS;
    }

    /**
     * 获取院校下组织/年级列表
     *
     * @param instId 院校标识
     * @return 返回组织/年级列表
     * @throws DaoException
     */
    ResponseOrgList get(long instId) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("inst_id", instId);
        // Calls the map-only get overload from CacheDao, so there is no rebuild flag and no data
        // layer argument.
        return get(params);
    }
}
