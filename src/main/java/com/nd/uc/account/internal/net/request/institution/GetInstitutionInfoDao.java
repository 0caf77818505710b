/*
 * Fetches one institution's basic information from the search endpoint, filling the query from an
 * app id, an institution code and a name. The CacheDao base keeps results for 86400 seconds.
 * getEncrypt hands the base class its own list of three response field names. The package-private
 * getInstitutionInfo is the only entry point: it builds the placeholder map and calls the base
 * get.
 */
package com.nd.uc.account.internal.net.request.institution;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.bean.entity.InstitutionInternal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /institutions/actions/search.
 * <p>获取院校基本信息</p>
 */
class GetInstitutionInfoDao extends CacheDao<InstitutionInternal> {

    /**
     * Field names handed to the base class through getEncrypt; Arrays.asList gives a fixed-size
     * list.
     */
    private static final List<String> ENCRYPT_LIST = Arrays.asList("inst_name", "contact", "mobile");

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${BaseUrl}/institutions/actions/search?app_id=${app_id}&inst_code=${inst_code}&inst_name=${inst_name}")
                .withExpire(86400);
    }

    @Override
    public List<String> getEncrypt() {
        return ENCRYPT_LIST;
    }

    @Override
    protected String getResourceUri() {
        // There is no resource URI; the full address comes from the API template in the detail
        // define.
        return null;
    }

    /**
     * 获取院校基本信息
     * @param appId app id
     * @param instCode 院校code
     * @param instName 院校名称
     * @return 院校基本信息
     * @throws DaoException
     */
    InstitutionInternal getInstitutionInfo(String appId, String instCode, String instName) throws DaoException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", appId);
        params.put("inst_code", instCode);
        params.put("inst_name", instName);
        // The map keys must match the ${...} placeholders in the template exactly. This is the
        // single-argument get, so no rebuild flag is passed.
        return get(params);
    }

}
