/*
 * Receives the outcome of a login: the user on success, an AccountException on failure, or
 * cancellation.
 */
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.AccountException;

/**
 * 登录结果，在主线程回调
 */
public interface LoginCallback {

    void onSuccess(CurrentUser user);

    void onFailed(AccountException e);

    void onCanceled();
}
