/*
 * Converts between token maps and LoginResponse objects for the authentication layer.
 * saveAndGenerateCurrentUser converts an incoming map and passes it to the authentication
 * manager's updateTokenByLoginResponse. The notify methods pass token and time changes on to one
 * registered listener. Adding a listener replaces the previous one, and notifications are dropped
 * while none is set.
 */
package com.nd.uc.account.internal;

import androidx.annotation.Nullable;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.interfaces.ITokenAdapter;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.ConvertUtil;

import java.util.Map;

public class TokenAdapter implements ITokenAdapter {
    private OnTokenInfoChangedListener mOnTokenInfoChangedListener;

    @Override
    public void saveAndGenerateCurrentUser(Map<String, Object> tokenInfo) throws NdUcSdkException {
        NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateTokenByLoginResponse(ConvertUtil.mapToLoginResponse(tokenInfo));
    }

    void addOnTokenInfoChangedListener(OnTokenInfoChangedListener listener) {
        mOnTokenInfoChangedListener = listener;
    }

    void notifyTokenChanged(@Nullable LoginResponse loginResponse) {
        if (mOnTokenInfoChangedListener != null) {
            mOnTokenInfoChangedListener.onTokenInfoChanged(ConvertUtil.loginResponseToMap(loginResponse));
        }
    }

    void notifyTokenTimeChanged(String accountType, long serverTime, long localTime) {
        if (mOnTokenInfoChangedListener != null) {
            mOnTokenInfoChangedListener.onTokenTimeChanged(accountType, serverTime, localTime);
        }
    }
}
