/*
 * Fetches user records for a list of ids in one POST through CacheDao, with the id list as the
 * body and a with_ext query flag.
 */
package com.nd.uc.account.internal.net.request.user;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseUserList;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量获取用户信息: POST of the id list.
 */
class GetUserInfosDao extends CacheDao<ResponseUserList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/users/actions/query?with_ext=${with_ext}";
    }

    ResponseUserList get(List<Long> userIds, boolean forceNet, Map<String, Object> otherParams) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        // with_ext is read from otherParams, false when absent, and sent as the text "true" or
        // "false" to fill the ${with_ext} placeholder.
        params.put("with_ext", String.valueOf(ParamUtil.getBoolean(otherParams, "with_ext", false)));
        return super.post(getResourceUri(), userIds, params, ResponseUserList.class);
    }
}
