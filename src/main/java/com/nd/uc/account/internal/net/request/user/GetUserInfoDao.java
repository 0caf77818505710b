/*
 * Loads one user's details through the cached DAO layer. get fills a params map whose keys match
 * the placeholders of a fixed URL template given by getDefaultDetailDefine, with an expiry of
 * 86400. getEncrypt hands the framework the list of response fields to encrypt.
 */
package com.nd.uc.account.internal.net.request.user;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GetUserInfoDao extends CacheDao<UserInternal> {
    /**
     * Names of the response fields passed to the framework through getEncrypt. Arrays.asList gives
     * a fixed-size list, so entries cannot be added or removed at run time.
     */
    private static final List<String> ENCRYPT_LIST =
            Arrays.asList("org_name", "org_code", "real_name", "real_name_py", "real_name_pinyin",
                    "nick_name", "nick_name_py", "nick_name_pinyin", "org_user_code", "mobile",
                    "email", "telephone", "passport", "id_card", "birthday", "ext_info",
                    "realm_ext_info", "account_ext_info");

    UserInternal get(long userId, boolean isWithExt, boolean isWithTag, boolean isForceNet,
                     Map<String, Object> otherParams) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The booleans are sent as the strings "true" or "false" to fill their URL placeholders.
        params.put("with_ext", String.valueOf(isWithExt));
        params.put("with_tag", String.valueOf(isWithTag));
        // with_canceled comes from otherParams, with false as the default, and is always sent.
        params.put("with_canceled", String.valueOf(ParamUtil.getBoolean(otherParams, "with_canceled", false)));
        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/users/${user_id}?with_ext=${with_ext}&with_tag=${with_tag}&with_canceled=${with_canceled}")
                .withExpire(86400);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    @Override
    public List<String> getEncrypt() {
        return ENCRYPT_LIST;
    }
}
