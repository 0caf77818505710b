/*
 * Fetches the details of one organization, optionally with relation and tag data. Unlike the other
 * organization Daos, its URL has no institution segment, and it supplies its own list of fields to
 * encrypt.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.entity.OrgInternal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GetOrgInfoDao extends CacheDao<OrgInternal> {

    /**
     * Field names passed as this Dao's encrypt list. Arrays.asList returns a fixed-size list, so
     * it cannot be added to or removed from.
     */
    private static final List<String> ENCRYPT_LIST = Arrays.asList(new String[]{
            "org_name",
            "org_name_py",
            "org_name_pinyin",
            "org_identity",
            "contact",
            "mobile",
            "website",
            "address"});

    /**
     * 获取组织详情
     */
    OrgInternal get(long orgId, boolean withRelation,
                    boolean withTag, boolean isForceNet) throws DaoException {
        // Only org_id is needed; the URL template has no ${inst_id} placeholder.
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("with_relation", String.valueOf(withRelation));
        params.put("with_tag", String.valueOf(withTag));

        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // The detail API addresses the organization directly under /organizations, without an
        // institution prefix.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/organizations/${org_id}?with_relation=${with_relation}&with_tag=${with_tag}")
                .withExpire(86400);
    }

    @Override
    public List<String> getEncrypt() {
        // Returns the Dao-specific list instead of Const.ENCRYPT_ITEMS.
        return ENCRYPT_LIST;
    }
}
