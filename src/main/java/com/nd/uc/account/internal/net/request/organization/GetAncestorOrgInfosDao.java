/*
 * Fetches the full information of an organization's ancestor organizations, optionally with
 * extended fields. get fills the institution, organization and with_ext placeholders and returns
 * the cached or freshly fetched list. The shared encrypt list from Const is supplied for this
 * Dao's data.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgsList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取员工所在机构的所有祖先机构信息的Dao
 */
class GetAncestorOrgInfosDao extends CacheDao<ResponseOrgsList> {

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // with_ext is a query parameter, so each with_ext value gets its own URL.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/organizations/${org_id}/ancestor_orginfos?with_ext=${with_ext}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        // Uses the shared Const.ENCRYPT_ITEMS list; GetOrgInfoDao uses its own list instead.
        return Const.ENCRYPT_ITEMS;
    }

    /**
     * 获取祖先机构信息
     *
     * @param instId     机构ID
     * @param orgId      组织ID
     * @param withExt    是否带有扩展信息
     * @param isForceNet 是否强制走接口
     * @return 祖先机构信息
     * @throws DaoException 异常
     */
    ResponseOrgsList get(long instId, long orgId, boolean withExt, boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        params.put("org_id", orgId);
        // The boolean is turned into "true" or "false" to fill ${with_ext}, while the IDs stay
        // numeric.
        params.put("with_ext", String.valueOf(withExt));

        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }
}
