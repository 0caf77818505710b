/*
 * Builds the JSON body for a login request: login name and its type, account type, country code,
 * password, identify code, session id, and the org-login flag with org code and node id. Account
 * type and login name type are free strings that the class does not check. Values go in through
 * setters and come out only through Jackson serialization.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginParam {
    @JsonProperty("account_type")
    private String mAccountType;

    @JsonProperty("country_code")
    private String mCountryCode;

    @JsonProperty("identify_code")
    private String mIdentifyCode;

    /**
     * The class never checks is_org_login against org_code and node_id, so the caller must set
     * them to agree; the flag defaults to false and node id to 0.
     */
    @JsonProperty("is_org_login")
    private boolean mIsOrgLogin;

    @JsonProperty("login_name")
    private String mLoginName;

    @JsonProperty("login_name_type")
    private String mLoginNameType;

    @JsonProperty("node_id")
    private long mNodeId;

    @JsonProperty("org_code")
    private String mOrgCode;

    /**
     * The password is kept as a plain String and written into the body as set.
     */
    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("session_id")
    private String mSessionId;

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setIdentifyCode(String identifyCode) {
        mIdentifyCode = identifyCode;
    }

    public void setIsOrgLogin(boolean isOrgLogin) {
        mIsOrgLogin = isOrgLogin;
    }

    public void setLoginName(String loginName) {
        mLoginName = loginName;
    }

    public void setLoginNameType(String loginNameType) {
        mLoginNameType = loginNameType;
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
}
