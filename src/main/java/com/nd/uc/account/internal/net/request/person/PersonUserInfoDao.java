/*
 * Loads one person account by account ID through a cached GET that expires after 86400 seconds and
 * carries an authentication header built by AuthUtil for "person". getEncrypt reports the personal
 * fields listed in ENCRYPT_LIST.
 */
package com.nd.uc.account.internal.net.request.person;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.response.person.PersonAccountInternal;
import com.nd.uc.account.internal.util.AuthUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonUserInfoDao extends CacheDao<PersonAccountInternal> {
    /**
     * Thirteen field names covering names and their pinyin forms, contact details, identity
     * documents, birthday and ext_info. The list is fixed-size.
     */
    private static final List<String> ENCRYPT_LIST = Arrays.asList("real_name", "real_name_py",
            "real_name_pinyin", "nick_name", "nick_name_py", "nick_name_pinyin", "mobile", "email",
            "telephone", "passport", "id_card", "birthday", "ext_info");

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/person_accounts/${account_id}")
                .withExpire(24 * 60 * 60);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    public PersonAccountInternal get(long accountId, boolean explicitRequest) throws DaoException {
        Map<String, Object> map = new HashMap<>();
        map.put("account_id", accountId);
        // Unlike the other DAOs here, this call uses the get overload that takes a header as a
        // fourth argument.
        return get(getDefaultDetailDataLayer(), map, explicitRequest,
                AuthUtil.getCacheDaoAuthenticationHeader("person"));
    }

    @Override
    public List<String> getEncrypt() {
        return ENCRYPT_LIST;
    }
}
