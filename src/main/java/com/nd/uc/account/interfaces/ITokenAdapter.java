package com.nd.uc.account.interfaces;

import com.nd.uc.account.NdUcSdkException;

import java.util.Map;

/**
 * Hands token info in and out of the SDK: a token map saved from outside becomes the current user,
 * and a listener hears of each token change.
 */
public interface ITokenAdapter {

    void saveAndGenerateCurrentUser(Map<String, Object> tokenInfo) throws NdUcSdkException;

    interface OnTokenInfoChangedListener {

        /**
         * The new token info in the server's JSON shape; null after logout.
         */
        void onTokenInfoChanged(Map<String, Object> tokenInfo);

        void onTokenTimeChanged(String accountType, long serverTime, long localTime);
    }
}
