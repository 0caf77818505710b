/*
 * Gives blocking access to stored login account records, turning each call into a message for the
 * handler that owns UcAccount.db. Every public method builds a DbPayload with a log name and its
 * arguments, posts it through execute, and waits in DbPayload.await for up to 60 s. Any recorded
 * exception, including a timeout, is then rethrown as NdUcSdkException. Because the caller waits
 * on the handler thread, these methods must not run on that thread, or the message would sit
 * queued until the wait times out. Before saving, the token fields of the record are encrypted in
 * place.
 */
package com.nd.uc.account.internal.database.handler;

import android.os.Message;
import android.text.TextUtils;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.R;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.util.DataEntryptionUtil;
import com.nd.uc.account.internal.util.Logger;

public class LoginAccountDbDao {
    private static final String TAG = "LoginAccountDbDao";

    private LoginAccountHandler mLoginAccountHandler;

    public LoginAccountDbDao() {
        // May be null if the database could not be created. In that case execute() fails every
        // request at once.
        mLoginAccountHandler = DbHandlerFactory.createDbHandler("UcAccount.db");
    }

    /**
     * Changes the given record in place. All four fields are replaced only when each one encrypts
     * to non-empty text, so a record never holds a mix of encrypted and plain values. Otherwise
     * the values stay as passed.
     */
    private void encryptMacKey(LoginResponse loginAccountInfo) {
        String macKey = DataEntryptionUtil.encryptStr(loginAccountInfo.getMacKey());
        String accessToken = DataEntryptionUtil.encryptStr(loginAccountInfo.getAccessToken());
        String refreshToken = DataEntryptionUtil.encryptStr(loginAccountInfo.getRefreshToken());
        String macAlgorithm = DataEntryptionUtil.encryptStr(loginAccountInfo.getMacAlgorithm());

        if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(accessToken) ||
                TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(macAlgorithm)) {
            // 加密失败即设置为未加密状态
            loginAccountInfo.setEncryptType(0);
            return;
        }

        loginAccountInfo.setMacKey(macKey);
        loginAccountInfo.setAccessToken(accessToken);
        loginAccountInfo.setRefreshToken(refreshToken);
        loginAccountInfo.setMacAlgorithm(macAlgorithm);
        loginAccountInfo.setEncryptType(2);
    }

    /**
     * Without a handler the message is dropped: the payload gets an exception and its latch is
     * released at once, so the following await returns and the caller throws.
     */
    private void execute(int msgId, DbPayload payload) {
        if (mLoginAccountHandler == null) {
            Logger.w(TAG, "mLoginAccountHandler is null!!!");
            payload.mException = new IllegalStateException("UcAccount.db could not be opened");
            payload.mCountDownLatch.countDown();
            return;
        }
        // obtainMessage ties the message to this handler, so sendMessage queues it on the
        // handler's background thread.
        Message msg = mLoginAccountHandler.obtainMessage(msgId);
        msg.obj = payload;
        mLoginAccountHandler.sendMessage(msg);
    }

    /**
     * 删除所有用户授权信息
     */
    public void deleteAll() throws NdUcSdkException {
        DbPayload payload = DbPayload.createPayload("deleteAll");
        execute(R.id.login_account_db_delete_all, payload);
        // Returns once the handler counts the latch down or 60 s pass; a timeout arrives here as a
        // TimeoutException wrapped in NdUcSdkException.
        DbPayload.await(payload);
        if (payload.getException() != null) {
            throw new NdUcSdkException(payload.getException());
        }
    }

    public void deleteByType(String accountType) throws NdUcSdkException {
        DbPayload payload = DbPayload.createPayload("deleteByType");
        payload.mParam.put("account_type", accountType);
        execute(R.id.login_account_db_delete_by_type, payload);
        DbPayload.await(payload);
        if (payload.getException() != null) {
            throw new NdUcSdkException(payload.getException());
        }
    }

    public LoginResponse queryByType(String accountType) throws NdUcSdkException {
        DbPayload<LoginResponse> payload = DbPayload.createPayload("queryByType");
        payload.mParam.put("account_type", accountType);
        execute(R.id.login_account_db_query_by_type, payload);
        DbPayload.await(payload);
        if (payload.getException() != null) {
            throw new NdUcSdkException(payload.getException());
        }
        // Null when the handler's work returned null or no result was stored before the wait
        // ended.
        return payload.getResult();
    }

    /**
     * 保存授权信息
     */
    public void saveInfo(LoginResponse entity) throws NdUcSdkException {
        // Runs on the caller's thread and alters the caller's object, so after a successful
        // encryption the passed entity holds the encrypted values.
        encryptMacKey(entity);
        DbPayload payload = DbPayload.createPayload("saveLoginAccountInfo");
        payload.mParam.put("login_account_info", entity);
        execute(R.id.login_account_db_save_info, payload);
        DbPayload.await(payload);
        if (payload.getException() != null) {
            throw new NdUcSdkException(payload.getException());
        }
    }

    public void updateLoginAccountTime(String accountType, long serverTime, long loginTime) throws NdUcSdkException {
        DbPayload payload = DbPayload.createPayload("updateLoginAccountTime");
        payload.mParam.put("account_type", accountType);
        // The long arguments are boxed to Long when stored in the map.
        payload.mParam.put("server_time", serverTime);
        payload.mParam.put("login_time", loginTime);
        execute(R.id.login_account_db_update_time, payload);
        DbPayload.await(payload);
        if (payload.getException() != null) {
            throw new NdUcSdkException(payload.getException());
        }
    }
}
