/*
 * Fetches one page of users related to an account from the users query action, with is_filter=true
 * fixed in the template, through a cached GET that expires after 24 * 60 * 60 = 86400 seconds.
 */
package com.nd.uc.account.internal.net.request.person;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.org.ResponseAccountRelationList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAccountRelationListDao extends CacheDao<ResponseAccountRelationList> {
    /**
     * Field names returned by getEncrypt. Arrays.asList gives a fixed-size list, so adding or
     * removing names throws UnsupportedOperationException.
     */
    private static final List<String> ENCRYPT_LIST = Arrays.asList("user_id", "account_id");

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/users/actions/query?account_id=${account_id}&is_filter=true&$offset=${offset}&$limit=${limit}")
                .withExpire(24 * 60 * 60);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * accountId is the only value for ${account_id}, and offset and limit fill the paging
     * placeholders.
     */
    public ResponseAccountRelationList get(long accountId, int offset, int limit, boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("account_id", accountId);
        map.put("offset", offset);
        map.put("limit", limit);
        return get(getDefaultDetailDataLayer(), map, explicitRequest);
    }

    @Override
    public List<String> getEncrypt() {
        return ENCRYPT_LIST;
    }
}
