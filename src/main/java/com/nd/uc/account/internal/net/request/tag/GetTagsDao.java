/*
 * Fetches an institution's tag list through the cached DAO layer, adding a query parameter to the
 * request URL only for each filter that is set. get appends a placeholder to mUrl for each filter
 * in use and puts the matching value into the params map under the same name.
 * getDefaultDetailDefine then turns the current text of mUrl into the API definition with an
 * expiry of 86400. mUrl is the state the two methods share, so a placeholder reaches the API only
 * if get appended it before getDefaultDetailDefine read the builder.
 */
package com.nd.uc.account.internal.net.request.tag;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.response.org.ResponseInstTagList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetTagsDao extends CacheDao<ResponseInstTagList> {

    /**
     * Starts as the bare template and grows with each appended filter; appends stay on this
     * instance, so every call to get adds to what earlier calls left.
     */
    private StringBuilder mUrl;

    public GetTagsDao() {
        mUrl = new StringBuilder("${BaseUrl}/institutions/${inst_id}/tags");
    }

    ResponseInstTagList get(long instId, long tagDimensionId, int type, int visibleStatus, int queryStatus,
                            boolean isForceNet) throws DaoException {
        Map<String, Object> params = new HashMap<>();
        params.put("inst_id", instId);
        // A tag dimension of 0 means no dimension filter. When this parameter is present it is
        // always appended first, so it can use '?' directly.
        if (tagDimensionId != 0) {
            mUrl.append("?tag_dimension_id=${tag_dimension_id}");
            params.put("tag_dimension_id", tagDimensionId);
        }
        // Zero or negative values leave the filter out. For example, dimension 0 and type 2 give
        // ".../tags?type=${type}", while dimension 5 and type 2 give
        // ".../tags?tag_dimension_id=${tag_dimension_id}&type=${type}".
        if (type > 0) {
            mUrl.append(querySeparator()).append("type=${type}");
            params.put("type", type);
        }
        if (visibleStatus > 0) {
            mUrl.append(querySeparator()).append("visible_status=${visible_status}");
            params.put("visible_status", visibleStatus);
        }
        if (queryStatus > 0) {
            mUrl.append(querySeparator()).append("query_status=${query_status}");
            params.put("query_status", queryStatus);
        }
        return get(getDefaultDetailDataLayer(), params, isForceNet);
    }

    // 第一个查询参数前用"?"，其余用"&"
    private char querySeparator() {
        // Chooses by whether mUrl already contains '?', so this stays correct whichever of the
        // optional filters happened to be added first.
        return mUrl.indexOf("?") < 0 ? '?' : '&';
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // Reads mUrl at the moment the framework asks for the define, so it includes every
        // parameter appended so far.
        return super.getDefaultDetailDefine()
                .withApi(mUrl.toString())
                .withExpire(86400);
    }

    @Override
    public List<String> getEncrypt() {
        return Const.ENCRYPT_ITEMS;
    }

    @Override
    protected String getResourceUri() {
        return null;
    }
}
