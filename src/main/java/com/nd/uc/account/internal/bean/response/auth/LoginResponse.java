/*
 * Holds the result of a login call: access and refresh tokens, MAC key and algorithm, account and
 * user ids, and server timing. Jackson binds only the annotated fields and ignores unknown keys.
 * The expires_at and server_time values pass through ServiceTimeDeserialize into longs. Three
 * fields marked @JsonIgnore are never read from or written to JSON: client login time, encrypt
 * type and extra info. They get values only through their setters. Every getter and setter is a
 * plain accessor with no validation.
 */
package com.nd.uc.account.internal.bean.response.auth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;

import java.util.Map;

/**
 * 登录Response
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {

    @JsonProperty("access_token")
    private String mAccessToken;

    @JsonProperty("account_id")
    private String mAccountId;

    @JsonProperty("account_type")
    private String mAccountType;

    /**
     * 客户端登录时间
     */
    @JsonIgnore
    private long mClientLoginTime;

    /**
     * Skipped by JSON binding, so it stays 0 after deserialization until setEncryptType is called.
     */
    @JsonIgnore
    private int mEncryptType;

    /**
     * Also skipped by JSON binding, so it is null after deserialization until setExInfo supplies a
     * map.
     */
    @JsonIgnore
    private Map<String, Object> mExInfo;

    /**
     * The raw expires_at value is turned into a long by ServiceTimeDeserialize, which also defines
     * its unit. It stays 0 when the key is absent.
     */
    @JsonProperty("expires_at")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mExpireAt;

    @JsonProperty("mac_algorithm")
    private String mMacAlgorithm;

    @JsonProperty("mac_key")
    private String mMacKey;

    /**
     * Stays 0 when the response omits this key.
     */
    @JsonProperty("password_change_regularly_claim")
    private int mPswChangeRegularlyClaim;

    @JsonProperty("refresh_token")
    private String mRefreshToken;

    /**
     * Converted by the same ServiceTimeDeserialize as mExpireAt, so the two values share one unit
     * and can be compared directly.
     */
    @JsonProperty("server_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mServerTime;

    @JsonProperty("source_token_account_type")
    private String mSourceTokenAccountType;

    /**
     * user id
     */
    @JsonProperty("user_id")
    private String mUid;

    /**
     * Has no setter, so only JSON binding can set it. It is false when the key is absent.
     */
    @JsonProperty("weak_pwd")
    private boolean mWeakPsw;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public long getClientLoginTime() {
        return mClientLoginTime;
    }

    public int getEncryptType() {
        return mEncryptType;
    }

    public Map<String, Object> getExInfo() {
        return mExInfo;
    }

    public long getExpireAt() {
        return mExpireAt;
    }

    public String getMacAlgorithm() {
        return mMacAlgorithm;
    }

    public String getMacKey() {
        return mMacKey;
    }

    public int getPswChangeRegularlyClaim() {
        return mPswChangeRegularlyClaim;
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

    public String getUid() {
        return mUid;
    }

    public boolean isWeakPsw() {
        return mWeakPsw;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    /**
     * Because JSON binding ignores this field, this setter is the only way it gets a value.
     */
    public void setClientLoginTime(long clientLoginTime) {
        mClientLoginTime = clientLoginTime;
    }

    public void setEncryptType(int encryptType) {
        mEncryptType = encryptType;
    }

    public void setExInfo(Map<String, Object> exInfo) {
        mExInfo = exInfo;
    }

    public void setExpireAt(long expireAt) {
        mExpireAt = expireAt;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        mMacAlgorithm = macAlgorithm;
    }

    public void setMacKey(String macKey) {
        mMacKey = macKey;
    }

    public void setPswChangeRegularlyClaim(int pswChangeRegularlyClaim) {
        mPswChangeRegularlyClaim = pswChangeRegularlyClaim;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    public void setSourceTokenAccountType(String sourceTokenAccountType) {
        mSourceTokenAccountType = sourceTokenAccountType;
    }

    public void setUid(String uid) {
        mUid = uid;
    }
}
