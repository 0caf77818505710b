/*
 * Holds a MAC token: access token, MAC key and algorithm, refresh token and expiry, plus
 * password-policy data and the server time. Some of the token strings may be stored encrypted.
 * setMacKey stores an encryption type next to the key. The first call to getAccessToken,
 * getMacAlgorithm, getMacKey or getRefreshToken then runs checkEncrypt, which decrypts in place
 * and sets the type back to 0, so later reads return the stored plain values. The other getters
 * return their fields untouched.
 */
package com.nd.uc.account.internal.bean.entity;

import com.nd.uc.account.bean.MacToken;
import com.nd.uc.account.internal.util.DataEntryptionUtil;

import java.io.Serializable;

public class MacTokenInternal implements MacToken, Serializable {
    /**
     * Fixed so serialized tokens still load after recompiling. The encryption type is serialized
     * too, so a token saved before its first token read comes back still encrypted and decrypts on
     * its next read.
     */
    private static final long serialVersionUID = -7536578001020150468L;

    /**
     * token 加密类型
     */
    private volatile int mEncryptType = 0;

    /**
     * 访问令牌
     */
    private String mStrAccessToken;

    /**
     * mac_algorithm
     */
    private String mStrMacAlgorithm;

    /**
     * mac_key
     */
    private String mStrMacKey;

    /**
     * 强制修改密码不足周期
     */
    private int mPswChangeRegularlyClaim;

    /**
     * 是否弱密码
     */
    private boolean mIsWeakPsw;

    /**
     * 来源 Token 类型
     */
    private String mSourceTokenAccountType;
    /**
     * 服务器时间
     */
    private long mServiceTime;

    /**
     * 刷新令牌
     */
    private String mStrRefreshToken;

    /**
     * Expiry value as given to setExpireAt. It never goes through decryption.
     */
    private long mExpireAt;

    /**
     * <b>描述:</b><br>
     * 检查是否需要解密
     */
    private void checkEncrypt() {
        // Reading the volatile type before taking the lock lets the usual case, already plain,
        // skip locking. The type is checked again under the lock, so when two threads race, the
        // second sees 0 and does not decrypt a field twice.
        if (mEncryptType != 0) { //!encryptType =0,不需要解密
            synchronized (this) {
                // With type 1, only the key is decrypted. The access token, refresh token and
                // algorithm are returned exactly as they were set.
                if (mEncryptType == 1) { //!只有 macKey 需要解密
                    mStrMacKey = DataEntryptionUtil.decryptStr(mStrMacKey);
                    // Resetting here means later getter calls return the decrypted value instead
                    // of decrypting it again.
                    mEncryptType = 0;
                } else if (mEncryptType == 2) { //!所有令牌字段都需要解密
                    // Type 2 decrypts all four token strings at once. Any other nonzero type
                    // changes nothing and keeps its value, so each later token read takes the lock
                    // again.
                    mStrMacKey = DataEntryptionUtil.decryptStr(mStrMacKey);
                    mStrAccessToken = DataEntryptionUtil.decryptStr(mStrAccessToken);
                    mStrRefreshToken = DataEntryptionUtil.decryptStr(mStrRefreshToken);
                    mStrMacAlgorithm = DataEntryptionUtil.decryptStr(mStrMacAlgorithm);
                    mEncryptType = 0;
                }
            }
        }
    }

    @Override
    public String getAccessToken() {
        // Decrypts first when the stored type calls for it, so after setMacKey(key, 2) the first
        // call returns the decrypted access token.
        checkEncrypt();
        return mStrAccessToken;
    }

    @Override
    public long getExpireAt() {
        return mExpireAt;
    }

    @Override
    public String getMacAlgorithm() {
        checkEncrypt();
        return mStrMacAlgorithm;
    }

    @Override
    public String getMacKey() {
        checkEncrypt();
        return mStrMacKey;
    }

    @Override
    public int getPswChangeRegularlyClaim() {
        return mPswChangeRegularlyClaim;
    }

    @Override
    public String getRefreshToken() {
        checkEncrypt();
        return mStrRefreshToken;
    }

    @Override
    public long getServiceTime() {
        return mServiceTime;
    }

    @Override
    public String getSourceTokenAccountType() {
        return mSourceTokenAccountType;
    }

    @Override
    public boolean isWeakPsw() {
        return mIsWeakPsw;
    }

    public void setAccessToken(String accessToken) {
        this.mStrAccessToken = accessToken;
    }

    public void setExpireAt(long expireAt) {
        this.mExpireAt = expireAt;
    }

    public void setIsWeakPsw(boolean isWeakPsw) {
        this.mIsWeakPsw = isWeakPsw;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.mStrMacAlgorithm = macAlgorithm;
    }

    /**
     * The type covers the whole token, not only the key. With type 2, the access token, refresh
     * token and algorithm must already be set before the first token getter runs. Values set after
     * that are returned as given, because the type is then 0.
     */
    public void setMacKey(String macKey, int encryptType) {
        this.mStrMacKey = macKey;
        this.mEncryptType = encryptType;
    }

    public void setPswChangeRegularlyClaim(int pswChangeRegularlyClaim) {
        this.mPswChangeRegularlyClaim = pswChangeRegularlyClaim;
    }

    public void setRefreshToken(String refreshToken) {
        this.mStrRefreshToken = refreshToken;
    }

    public void setServiceTime(long serviceTime) {
        this.mServiceTime = serviceTime;
    }

    public void setSourceTokenAccountType(String sourceTokenAccountType) {
        this.mSourceTokenAccountType = sourceTokenAccountType;
    }
}
