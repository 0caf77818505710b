/*
 * Builds the JSON body for registering an account by email. It carries the address, its
 * verification code and mode, a password, a nick name, the org code and node id, a language, a
 * session id, and the auto-login and org-login flags. Callers set values through setters and
 * Jackson writes the annotated fields. Getter detection is off and there are no getters, so the
 * object is write-only from Java. Unset fields keep Java defaults: strings null, flags false, and
 * node id and mode 0.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailRegisterParam {
    @JsonProperty("auto_login")
    private boolean mAutoLogin;

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("email_code")
    private String mEmailCode;

    /**
     * A plain int with no range check; whatever number the caller sets is sent unchanged, and 0 is
     * sent when it was never set.
     */
    @JsonProperty("email_verification_mode")
    private int mEmailVerificationMode;

    @JsonProperty("is_org_login")
    private boolean mIsOrgLogin;

    @JsonProperty("lang")
    private String mLang;

    @JsonProperty("nick_name")
    private String mNickName;

    @JsonProperty("node_id")
    private long mNodeId;

    @JsonProperty("org_code")
    private String mOrgCode;

    /**
     * The password is kept as a plain String and goes into the JSON exactly as set.
     */
    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("session_id")
    private String mSessionId;

    public void setAutoLogin(boolean autoLogin) {
        mAutoLogin = autoLogin;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setEmailCode(String emailCode) {
        mEmailCode = emailCode;
    }

    public void setEmailVerificationMode(int emailVerificationMode) {
        mEmailVerificationMode = emailVerificationMode;
    }

    public void setIsOrgLogin(boolean isOrgLogin) {
        mIsOrgLogin = isOrgLogin;
    }

    public void setLang(String lang) {
        mLang = lang;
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
}
