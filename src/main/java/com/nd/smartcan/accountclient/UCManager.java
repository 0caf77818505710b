/*
 * Runs username and password login on the network executor, then reports back through a Handler on
 * the main looper. On success the user id is read back from the same authentication manager. NdUc
 * SDK errors become AccountExceptions carrying either the HTTP status or the unknown-connector
 * status, and any other runtime exception is reported as the unknown-connector status. One shared
 * instance is created eagerly.
 */
package com.nd.smartcan.accountclient;

import android.os.Handler;
import android.os.Looper;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.Status;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.NdUcSdkException;

/**
 * 账号客户端：用户名密码登录交给 NdUc 的认证管理（POST ${BaseUrl}/tokens）
 */
public final class UCManager {

    private static final UCManager INSTANCE = new UCManager();

    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread called
     * login.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UCManager() {
    }

    public static UCManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程登录，结果回到主线程
     */
    public void login(final String userName, final String password, final LoginCallback callback) {
        ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NdUc.getIAuthenticationManager().login(userName, password, null, null);
                    // The id is read only after login returns without throwing, once the manager
                    // holds the logged-in user.
                    final CurrentUser user = new CurrentUser(
                            NdUc.getIAuthenticationManager().getCurrentUser().getCurrentUserId());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(user);
                        }
                    });
                } catch (NdUcSdkException e) {
                    // Only a positive code becomes a Status. For example, 401 yields new
                    // Status(401), while 0 or a negative value falls back to
                    // CONNECTOR_ERROR_UNKNOWN.
                    int httpCode = e.getHttpCode();
                    fail(callback, new AccountException(
                            httpCode > 0 ? new Status(httpCode) : Status.CONNECTOR_ERROR_UNKNOWN,
                            new ExtraErrorInfo(e.getErrorCode(), e.getMessage(), "", "", "", null)));
                } catch (RuntimeException e) {
                    // NdUc not configured (no account SDK set up): reported as a failed login.
                    fail(callback, new AccountException(Status.CONNECTOR_ERROR_UNKNOWN,
                            new ExtraErrorInfo("", String.valueOf(e.getMessage()), "", "", "", null)));
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread, so onFailed arrives on the same thread as onSuccess.
     */
    private void fail(final LoginCallback callback, final AccountException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(e);
            }
        });
    }
}
