/*
 * Holds the settings an account component is configured with. These are server and config hosts,
 * app and account identifiers, display URLs, an error-count limit with an interval, flags for test
 * environment and direct boot, and callbacks supplied by the caller. Each setting is a plain field
 * with a getter and a setter, so values are set one by one and read back unchanged. Nothing is
 * validated or derived, and only the error count and the interval start with non-default values.
 */
package com.nd.uc.account.internal.bean.entity;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nd.uc.account.interfaces.ITokenAdapter;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * With getter and setter auto-detection turned off, Jackson can map only fields it sees through
 * annotations or field visibility, and unknown JSON keys are skipped instead of raising an error.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationParams {

    /**
     * Android Context given by the caller; it stays null until setContext runs and is returned
     * exactly as stored.
     */
    private Context mContext;

    /**
     * 是否为测试环境
     */
    private boolean enableTestEnvironment;
    /**
     * 服务器地址
     */
    private String mBaseUrl;
    /**
     * appId
     */
    private String mAppId;
    /**
     * 账号类型
     */
    private String mAccountType;
    /**
     * 默认头像的URL地址
     */
    private String mDefaultAvatarUrl;
    /**
     * 协议URL
     */
    private String mAgreementUrl;
    /**
     * 允许错误次数
     */
    private int mAllowErrorCount = 10;
    /**
     * 时间间隔
     */
    private long mIntervalTime = 5 * 60;

    /**
     * Token信息变更监听
     */
    private ITokenAdapter.OnTokenInfoChangedListener mOnTokenInfoChangedListener;
    /**
     * Config服务器地址
     */
    private String mConfigServerHost;
    /**
     * 传入文件id 得到url 的方法
     */

    private Func1<String, String> mGetConfigUrlByDentryIdFunc;
    /**
     * Oms服务搜索URL
     */
    private String mOmsSearchUrl;
    /**
     * 是否使用DirectBoot启动
     */
    private boolean mDirectBoot;

    /**
     * Caller-supplied function taking two strings and yielding a Boolean; it is null until
     * setOnCheckSensitiveWordFunc2 runs and is never invoked in this class.
     */
    private Func2<String, String, Boolean> mOnCheckSensitiveWordFunc2;

    public String getAccountType() {
        return mAccountType;
    }

    public String getAgreementUrl() {
        return mAgreementUrl;
    }

    /**
     * Returns 10 unless setAllowErrorCount replaced it.
     */
    public int getAllowErrorCount() {
        return mAllowErrorCount;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getConfigServerHost() {
        return mConfigServerHost;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDefaultAvatarUrl() {
        return mDefaultAvatarUrl;
    }

    /**
     * Returns the caller's string-to-string function as stored, or null if none was set; callers
     * must check for null before applying it.
     */
    public Func1<String, String> getGetConfigUrlByDentryIdFunc() {
        return mGetConfigUrlByDentryIdFunc;
    }

    /**
     * Returns 300, from 5 * 60, unless setIntervalTime replaced it; no unit conversion is applied
     * here.
     */
    public long getIntervalTime() {
        return mIntervalTime;
    }

    public String getOmsSearchUrl() {
        return mOmsSearchUrl;
    }

    public Func2<String, String, Boolean> getOnCheckSensitiveWordFunc2() {
        return mOnCheckSensitiveWordFunc2;
    }

    /**
     * Null until a listener is registered through setOnTokenInfoChangedListener.
     */
    public ITokenAdapter.OnTokenInfoChangedListener getOnTokenInfoChangedListener() {
        return mOnTokenInfoChangedListener;
    }

    public boolean isDirectBoot() {
        return mDirectBoot;
    }

    public boolean isEnableTestEnvironment() {
        return enableTestEnvironment;
    }

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public void setAgreementUrl(String agreementUrl) {
        mAgreementUrl = agreementUrl;
    }

    /**
     * Any int is stored as given, including zero or negative values, since no range check is made.
     */
    public void setAllowErrorCount(int allowErrorCount) {
        mAllowErrorCount = allowErrorCount;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setConfigServerHost(String configServerHost) {
        mConfigServerHost = configServerHost;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDefaultAvatarUrl(String defaultAvatarUrl) {
        mDefaultAvatarUrl = defaultAvatarUrl;
    }

    public void setDirectBoot(boolean directBoot) {
        mDirectBoot = directBoot;
    }

    public void setEnableTestEnvironment(boolean enableTestEnvironment) {
        this.enableTestEnvironment = enableTestEnvironment;
    }

    public void setGetConfigUrlByDentryIdFunc(Func1<String, String> getConfigUrlByDentryIdFunc) {
        mGetConfigUrlByDentryIdFunc = getConfigUrlByDentryIdFunc;
    }

    /**
     * Stores the value as given with no lower bound, so zero or a negative interval passes through
     * to readers.
     */
    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public void setOmsSearchUrl(String omsSearchUrl) {
        mOmsSearchUrl = omsSearchUrl;
    }

    public void setOnCheckSensitiveWordFunc2(Func2<String, String, Boolean> onCheckSensitiveWordFunc2) {
        mOnCheckSensitiveWordFunc2 = onCheckSensitiveWordFunc2;
    }

    public void setOnTokenInfoChangedListener(ITokenAdapter.OnTokenInfoChangedListener onTokenInfoChangedListener) {
        mOnTokenInfoChangedListener = onTokenInfoChangedListener;
    }
}
