/*
 * Runs login-account database work on the Looper's thread. Each request arrives as a Message:
 * `what` picks the operation and `obj` is a DbPayload. Every operation reads its inputs from the
 * payload's param map and calls LoginAccountDao. It then stores a result or the SQLException back
 * in the payload and counts down the payload's latch, so a thread waiting on that latch resumes.
 * Records are keyed by account type. Saving merges stored ex-info into the incoming LoginResponse
 * and converts it to a LoginAccountDb row; querying converts a row back. The constructor opens the
 * database with the context from NdUcDagger's common component, so NdUcDagger.createCmp must have
 * run first.
 */
package com.nd.uc.account.internal.database.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nd.uc.account.internal.R;
import com.nd.uc.account.internal.bean.db.LoginAccountDb;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.database.Database;
import com.nd.uc.account.internal.database.config.LoginAccountConfig;
import com.nd.uc.account.internal.database.dao.LoginAccountDao;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

public class LoginAccountHandler extends Handler {

    private static final String TAG = LoginAccountHandler.class.getSimpleName();
    /**
     * Set once in the constructor; every database call below goes through it.
     */
    private LoginAccountDao mDao;

    /**
     * Connects the database and builds the DAO before any message is handled; a failure to create
     * the DAO surfaces as SQLException from this constructor.
     */
    LoginAccountHandler(Looper looper) throws SQLException {
        super(looper);
        Database database = new Database();
        database.connect(NdUcDagger.instance.getCommonCmp().getContext(), new LoginAccountConfig());
        mDao = new LoginAccountDao(database.createDao(LoginAccountDb.class));
    }

    @Override
    public void handleMessage(Message msg) {
        // Each branch casts msg.obj to the payload shape its operation reads, so the sender must
        // pair each id with the matching DbPayload.
        if (msg.what == R.id.login_account_db_save_info) {
            saveInfo((DbPayload<LoginResponse>) msg.obj);
        } else if (msg.what == R.id.login_account_db_delete_all) {
            deleteAll((DbPayload<Object>) msg.obj);

        } else if (msg.what == R.id.login_account_db_delete_by_type) {
            deleteByType((DbPayload<Object>) msg.obj);

        } else if (msg.what == R.id.login_account_db_query_by_type) {
            queryByType((DbPayload<Object>) msg.obj);

        } else if (msg.what == R.id.login_account_db_update_time) {
            updateTime((DbPayload<Object>) msg.obj);

        } else {
            // Unknown codes are only logged; the payload is neither read nor counted down.
            Logger.w(TAG, "未知操作");
        }
    }

    /**
     * 删除所有记录
     */
    private void deleteAll(DbPayload<Object> payload) {
        try {
            // Removes every stored login account regardless of type.
            mDao.deleteAll();
        } catch (SQLException e) {
            payload.mException = e;
        } finally {
            // Counting down in finally releases the waiting thread whether the delete succeeded or
            // threw; on failure mException carries the cause.
            payload.mCountDownLatch.countDown();
        }
    }

    /**
     * 删除指定类型的账号
     */
    private void deleteByType(DbPayload<Object> payload) {
        // The account type doubles as the record id, the same key queryByType and mergeExInfo look
        // up.
        String accountType = DbPayload.getKey(payload.mParam, "account_type");
        try {
            mDao.deleteById(accountType);
        } catch (SQLException e) {
            payload.mException = e;
        } finally {
            payload.mCountDownLatch.countDown();
        }
    }

    /**
     * Copies the stored record's ex-info into the response before saving. New keys win over stored
     * ones: stored {a:1,c:4} and new {a:2,b:3} give {a:2,b:3,c:4}. Nothing is merged
     * when no record exists, the stored text is empty, or the response has no ex-info map. A parse
     * failure is printed and skipped.
     */
    private void mergeExInfo(LoginResponse response) throws SQLException {
        LoginAccountDb originAccountDb = mDao.queryForId(response.getAccountType());
        if (originAccountDb != null) {
            String exInfo = originAccountDb.getExInfo();
            if (!TextUtils.isEmpty(exInfo)) {
                try {
                    Map<String, Object> exInfoMap = JsonUtil.json2map(exInfo);
                    Map<String, Object> newExInfo = response.getExInfo();
                    if (newExInfo != null) {
                        exInfoMap.putAll(newExInfo);
                        // Copying the merged map back into the response's own map is what makes
                        // the merge take effect, because toDb later serializes this same map.
                        newExInfo.putAll(exInfoMap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查询指定类型帐号
     */
    private void queryByType(DbPayload<Object> payload) {
        String accountType = DbPayload.getKey(payload.mParam, "account_type");
        try {
            // toLoginResponse maps a missing row to null, so mResult is null when no account of
            // that type is stored.
            payload.mResult = toLoginResponse(mDao.queryForId(accountType));
        } catch (SQLException e) {
            payload.mException = e;
        } finally {
            payload.mCountDownLatch.countDown();
        }
    }

    /**
     * 保存登录缓存信息，支持覆盖更新
     */
    private void saveInfo(DbPayload<LoginResponse> payload) {
        // The LoginResponse is expected under login_account_info in the param map.
        LoginResponse info = DbPayload.getKey(payload.mParam, "login_account_info");
        try {
            mergeExInfo(info);  // 先合并已存在记录的扩展信息
            // createOrUpdate replaces any row with the same account type. The conversion must
            // follow mergeExInfo so the saved JSON includes the stored keys.
            mDao.createOrUpdate(toDb(info));
        } catch (SQLException e) {
            payload.mException = e;
        } finally {
            payload.mCountDownLatch.countDown();
        }
    }

    /**
     * Copies each login field into a new row. A null source token account type is stored as an
     * empty string. Ex-info is written as JSON only when the map has entries; otherwise that
     * column stays unset.
     */
    private LoginAccountDb toDb(LoginResponse response) {
        LoginAccountDb accountDb = new LoginAccountDb();

        accountDb.setAccessToken(response.getAccessToken());
        accountDb.setAccountId(response.getAccountId());
        accountDb.setAccountType(response.getAccountType());
        accountDb.setExpiresAt(response.getExpireAt());
        accountDb.setServerTime(response.getServerTime());
        accountDb.setMacAlgorithm(response.getMacAlgorithm());
        accountDb.setUserId(response.getUid());
        accountDb.setRefreshToken(response.getRefreshToken());
        accountDb.setClientTime(response.getClientLoginTime());
        accountDb.setEncryptType(response.getEncryptType());
        accountDb.setMacKey(response.getMacKey());
        String sourceType = response.getSourceTokenAccountType();
        accountDb.setSourceTokenAccountType(sourceType == null ? "" : sourceType);

        Map<String, Object> exInfo = response.getExInfo();
        if (exInfo != null && exInfo.size() > 0) {
            try {
                accountDb.setExInfo(JsonUtil.map2jsonStr(exInfo));
            } catch (IOException e) {
                // A serialization failure only leaves ex-info unset; the rest of the row is still
                // returned and saved.
                e.printStackTrace();
            }
        }

        return accountDb;
    }

    /**
     * Reverses toDb: a null row gives null. Stored ex-info JSON is parsed back into a map only
     * when the text is non-empty, and a parse error leaves the response's ex-info not set.
     */
    private LoginResponse toLoginResponse(LoginAccountDb accountDb) {
        if (accountDb == null) {
            return null;
        }
        LoginResponse response = new LoginResponse();
        response.setAccountType(accountDb.getAccountType());
        response.setAccountId(accountDb.getAccountId());
        response.setUid(accountDb.getUserId());
        response.setAccessToken(accountDb.getAccessToken());
        response.setRefreshToken(accountDb.getRefreshToken());
        response.setExpireAt(accountDb.getExpiresAt());
        response.setServerTime(accountDb.getServerTime());
        response.setMacAlgorithm(accountDb.getMacAlgorithm());
        response.setMacKey(accountDb.getMacKey());
        response.setClientLoginTime(accountDb.getClientTime());
        response.setEncryptType(accountDb.getEncryptType());
        response.setSourceTokenAccountType(accountDb.getSourceTokenAccountType());

        String exInfo = accountDb.getExInfo();
        if (!TextUtils.isEmpty(exInfo)) {
            try {
                response.setExInfo(JsonUtil.json2map(exInfo));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * 更新指定帐号的时间戳
     */
    private void updateTime(DbPayload<Object> payload) {
        String accountType = DbPayload.getKey(payload.mParam, "account_type");
        // Both times must be passed as Long values; login_time becomes the client time in the DAO
        // call.
        long serverTime = (Long) DbPayload.getKey(payload.mParam, "server_time");
        long clientTime = (Long) DbPayload.getKey(payload.mParam, "login_time");
        try {
            // Changes only the two timestamps of the row for this account type.
            mDao.updateTime(accountType, serverTime, clientTime);
        } catch (SQLException e) {
            payload.mException = e;
        } finally {
            payload.mCountDownLatch.countDown();
        }
    }
}
