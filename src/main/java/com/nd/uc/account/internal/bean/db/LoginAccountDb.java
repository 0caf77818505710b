/*
 * Maps the ORMLite table "login_info". The account_type column is the id, so the table holds at
 * most one row per account type. Each row keeps the access and refresh tokens, the MAC key and
 * algorithm, client and server login times, expiry, extra info and user identifiers. Every field
 * is a plain column read and written through its matching getter and setter; no value is derived
 * or checked here.
 */
package com.nd.uc.account.internal.bean.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录帐号信息表
 *
 */
@DatabaseTable(tableName = "login_info")
public class LoginAccountDb {

    /**
     * 访问Token
     */
    @DatabaseField(columnName = "access_token")
    private String mAccessToken;

    /**
     * account_id
     */
    @DatabaseField(columnName = "account_id")
    private String mAccountId;

    /**
     * 帐号类型
     */
    @DatabaseField(columnName = "account_type", id = true)
    private String mAccountType;

    /**
     * 客户端登录时间
     */
    @DatabaseField(columnName = "login_time")
    private long mClientTime;

    /**
     * Stored as an int in the "is_encrypt" column. The values it takes come only from callers of
     * setEncryptType; this class does not interpret them.
     */
    @DatabaseField(columnName = "is_encrypt")
    private int mEncryptType;

    /**
     * 拓展信息
     */
    @DatabaseField(columnName = "ex_info")
    private String mExInfo;

    /**
     * Token过期时间
     */
    @DatabaseField(columnName = "access_token_expires_at")
    private long mExpiresAt;

    /**
     * mac_algorithm
     */
    @DatabaseField(columnName = "mac_algorithm")
    private String mMacAlgorithm;

    /**
     * mac_key
     */
    @DatabaseField(columnName = "mac_key")
    private String mMacKey;

    /**
     * refresh_token
     */
    @DatabaseField(columnName = "refresh_token")
    private String mRefreshToken;

    /**
     * 服务器登陆时间
     */
    @DatabaseField(columnName = "server_time")
    private long mServerTime;

    /**
     * Plain string column "source_token_account_type". It is stored as null when never set.
     */
    @DatabaseField(columnName = "source_token_account_type")
    private String mSourceTokenAccountType;

    /**
     * user_id
     */
    @DatabaseField(columnName = "user_id")
    private String mUserId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccountId() {
        return mAccountId;
    }

    /**
     * This value is the row's primary key, so rows are found and replaced by account type.
     */
    public String getAccountType() {
        return mAccountType;
    }

    /**
     * Client-side login time from the "login_time" column. It is kept apart from the server-side
     * time returned by getServerTime.
     */
    public long getClientTime() {
        return mClientTime;
    }

    public int getEncryptType() {
        return mEncryptType;
    }

    public String getExInfo() {
        return mExInfo;
    }

    /**
     * Read from the "access_token_expires_at" column. It is 0 when never set, since the field is a
     * primitive long.
     */
    public long getExpiresAt() {
        return mExpiresAt;
    }

    public String getMacAlgorithm() {
        return mMacAlgorithm;
    }

    public String getMacKey() {
        return mMacKey;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public long getServerTime() {
        return mServerTime;
    }

    public String getSourceTokenAccountType() {
        return mSourceTokenAccountType;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setAccessToken(final String accessToken) {
        mAccessToken = accessToken;
    }

    public void setAccountId(final String accountId) {
        mAccountId = accountId;
    }

    /**
     * Changing the account type changes which row a later save or update targets.
     */
    public void setAccountType(final String accountType) {
        mAccountType = accountType;
    }

    public void setClientTime(final long clientTime) {
        mClientTime = clientTime;
    }

    public void setEncryptType(final int encryptType) {
        mEncryptType = encryptType;
    }

    public void setExInfo(final String exInfo) {
        mExInfo = exInfo;
    }

    public void setExpiresAt(final long expiresAt) {
        mExpiresAt = expiresAt;
    }

    public void setMacAlgorithm(final String macAlgorithm) {
        mMacAlgorithm = macAlgorithm;
    }

    public void setMacKey(final String macKey) {
        mMacKey = macKey;
    }

    public void setRefreshToken(final String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setServerTime(final long serverTime) {
        mServerTime = serverTime;
    }

    public void setSourceTokenAccountType(final String sourceTokenAccountType) {
        mSourceTokenAccountType = sourceTokenAccountType;
    }

    public void setUserId(final String userId) {
        mUserId = userId;
    }
}
