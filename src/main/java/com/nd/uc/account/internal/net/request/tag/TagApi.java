/*
 * Thin facade over the tag DAOs. Each method builds a fresh DAO and delegates the query to it. On
 * a DaoException it logs a warning and rethrows the error converted by ExceptionUtil, so callers
 * only ever see NdUcSdkException.
 */
package com.nd.uc.account.internal.net.request.tag;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.response.org.ResponseIncreaseStrategyList;
import com.nd.uc.account.internal.bean.response.org.ResponseInstTagList;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.List;

public class TagApi {

    private static final String TAG = TagApi.class.getSimpleName();

    public ResponseIncreaseStrategyList getIncreaseStrategy(long userId, List<Long> tagIdList, long tagDimensionId)
            throws NdUcSdkException {
        try {
            // A new DAO is created for each call rather than keeping one in a field.
            return (new GetIncreaseStrategyDao()).get(userId, tagIdList, tagDimensionId);
        } catch (DaoException e) {
            // Logger.w drops empty messages, so an exception without a message is rethrown without
            // any log line.
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    public ResponseInstTagList getTags(long instId, long tagDimensionId, int type, int visibleStatus, int queryStatus,
                                       boolean isForceNet) throws NdUcSdkException {
        try {
            // A fresh GetTagsDao starts from the bare URL template, so filters from earlier
            // queries are not carried over into its mUrl.
            return (new GetTagsDao()).get(instId, tagDimensionId, type, visibleStatus, queryStatus, isForceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }
}
