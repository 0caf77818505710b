/*
 * Asks the server for the incremental update strategy of a user's tags by POSTing the tag id list,
 * with the user id and tag dimension filled into the CacheDao URI template.
 */
package com.nd.uc.account.internal.net.request.tag;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.internal.bean.response.org.ResponseIncreaseStrategyList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户标签的增量更新策略: POST of the id list.
 */
class GetIncreaseStrategyDao extends CacheDao<ResponseIncreaseStrategyList> {

    @Override
    protected String getResourceUri() {
        return "${BaseUrl}/users/${user_id}/tags/actions/increase_strategy?tag_dimension_id=${tag_dimension_id}";
    }

    ResponseIncreaseStrategyList get(long userId, List<Long> tagIds, long tagDimensionId) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("tag_dimension_id", tagDimensionId);
        // The map keys match the ${user_id} and ${tag_dimension_id} placeholders in the URI, and
        // tagIds travels as the request body.
        return super.post(getResourceUri(), tagIds, params, ResponseIncreaseStrategyList.class);
    }
}
