/*
 * Pages through the child organizations of an organization, with optional tags, relation, extended
 * fields and a total count. get maps every argument onto a placeholder of the detail API and sends
 * the request with the current user's authentication header. The shared encrypt list is supplied
 * for its data.
 */
package com.nd.uc.account.internal.net.request.organization;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseOrgListWithCount;
import com.nd.uc.account.internal.util.AuthUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached response type, ResponseOrgListWithCount, is shared with GetChildOrgPublicInfosDao.
 */
class GetChildOrgInfosDao extends CacheDao<ResponseOrgListWithCount> {

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // The query keys $offset, $limit and $count contain a literal dollar sign; only the ${...}
        // parts are substituted.
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/${inst_id}/organizations/${org_id}/childorgs?with_ext=${with_ext}&with_relation=${with_relation}&with_tag=${with_tag}&$offset=${offset}&$limit=${limit}&$count=${count}")
                .withExpire(86400);
    }

    /**
     * 获取子组织信息集合
     */
    ResponseOrgListWithCount get(long instId, long orgId, int offset, int limit, boolean withTag, boolean withRelation,
                         boolean count, boolean withExt, boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        params.put("org_id", orgId);
        params.put("with_ext", String.valueOf(withExt));
        params.put("with_relation", String.valueOf(withRelation));
        params.put("with_tag", String.valueOf(withTag));
        // offset and limit stay as ints while the flags become strings. Example: offset 20, limit
        // 10, count true gives "$offset=20&$limit=10&$count=true".
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("count", String.valueOf(count));

        // This four-argument get adds the authentication header built for "current_user" to the
        // request.
        return get(getDefaultDetailDataLayer(), params, isForceNet, AuthUtil.getCacheDaoAuthenticationHeader("current_user"));
    }
}
