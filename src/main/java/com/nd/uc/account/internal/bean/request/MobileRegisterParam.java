/*
 * Builds the JSON body for registering by mobile number. It carries the mobile and country code,
 * the SMS code, a password and nick name, the org code and node id, a session id, and the
 * auto-login and org-login flags. It follows the same setter-in, serialize-out pattern as the
 * email registration body.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileRegisterParam {
    /**
     * Both boolean flags default to false, and node id defaults to 0 when not set.
     */
    @JsonProperty("auto_login")
    private boolean mAutoLogin;

    @JsonProperty("country_code")
    private String mCountryCode;

    @JsonProperty("is_org_login")
    private boolean mIsOrgLogin;

    @JsonProperty("mobile")
    private String mMobile;

    @JsonProperty("nick_name")
    private String mNickName;

    @JsonProperty("node_id")
    private long mNodeId;

    @JsonProperty("org_code")
    private String mOrgCode;

    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("session_id")
    private String mSessionId;

    /**
     * The SMS code is sent as a string exactly as set, with no format check here.
     */
    @JsonProperty("sms_code")
    private String mSmsCode;

    public void setAutoLogin(boolean autoLogin) {
        mAutoLogin = autoLogin;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setIsOrgLogin(boolean isOrgLogin) {
        mIsOrgLogin = isOrgLogin;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setNodeId(long nodeId) {
        mNodeId = nodeId;
    }

    public void setOrgCode(String orgCode) {
        mOrgCode = orgCode;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setSmsCode(String smsCode) {
        mSmsCode = smsCode;
    }
}
