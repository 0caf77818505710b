/*
 * Calls the same institution orgs path as GetOrgInfosByInstitutionDao but adds an optional
 * person_join_type filter. The caller's rebuild flag is passed to CacheDao together with the
 * default detail data layer. Results are kept for 86400 seconds. Unlike the by-institution DAO,
 * this class does not override getEncrypt.
 */
package com.nd.uc.account.internal.net.request.institution;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgList;

import java.util.HashMap;
import java.util.Map;

/**
 * GET /institutions/:inst_id/orgs
 * <p>获取院校下组织/年级列表</p>
 * <p>UC缓存一天</p>
 *
 */
class GetOrgInfosWithinInstitutionDao extends CacheDao<ResponseOrgList> {

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/orgs?person_join_type=${person_join_type}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * 获取院校下组织/年级列表
     *
     * @param instId 院校标识
     * @param personJoinType 人员加入类型,小于0时不传
     * @param rebuild 是否强制刷新
     * @return 返回组织/年级列表
     * @throws DaoException
     */
    ResponseOrgList get(long instId, int personJoinType, boolean rebuild) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("inst_id", instId);
        // A negative value means no filter, so the key is left out: -1 sends only inst_id. Zero is
        // sent as a real value.
        if (personJoinType >= 0) {
            params.put("person_join_type", personJoinType);
        }
        // Passes rebuild through to the base get along with the default detail data layer, in the
        // three-argument form used by most DAOs here.
        return get(getDefaultDetailDataLayer(), params, rebuild);
    }
}
