/*
 * Fetches the identity list of one user through the cached DAO layer. It fills the user_id
 * placeholder of a fixed URL template, uses an expiry of 86400 and lists no response fields for
 * encryption.
 */
package com.nd.uc.account.internal.net.request.user;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseIdentityList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentityListDao extends CacheDao<ResponseIdentityList> {

    public ResponseIdentityList get(long userId, boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/users/${user_id}/identities").withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        return null;
    }
}
