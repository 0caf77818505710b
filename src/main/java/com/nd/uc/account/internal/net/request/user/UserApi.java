package com.nd.uc.account.internal.net.request.user;

import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.Const;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.bean.response.org.ResponseUserList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.degrade.DegradeWrapper;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.List;
import java.util.Map;

public class UserApi {

    private static final String TAG = UserApi.class.getSimpleName();

    public UserInternal getUserInfo(final long userId, final boolean isWithExt, final boolean isWithTag, final boolean isForceNet,
                            boolean useDegrade, final Map<String, Object> otherParams) throws NdUcSdkException {
        // The parameters are final so the anonymous listener can capture them.
        return NdUcDagger.instance.getDegradeCmp().getDegradeHelper()
                .wrapperDegradeRequest(useDegrade, Const.DegradeRequestType.USER_INFO, new DegradeWrapper.OnDegradeRequestListener<UserInternal>() {
            @Override
            public UserInternal mockData() {
                // A user object holding only the id, used when the helper serves degrade data
                // instead of making the request.
                return new UserInternal(userId);
            }

            @Override
            public UserInternal request() throws NdUcSdkException {
                try {
                    // A fresh DAO is built per request. with_canceled is read from otherParams
                    // inside the DAO.
                    return (new GetUserInfoDao()).get(userId, isWithExt, isWithTag, isForceNet, otherParams);
                } catch (DaoException e) {
                    Logger.w(TAG, e.getMessage());
                    throw ExceptionUtil.daoException2NdUcSdkException(e);
                }
            }
        });
    }

    public ResponseUserList getUserInfos(List<Long> userIdList, boolean isForceNet, Map<String, Object> otherParams)
            throws NdUcSdkException {
        try {
            return (new GetUserInfosDao()).get(userIdList, isForceNet, otherParams);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }
}
