/*
 * Builds the JSON body for logging in through an outside platform. It carries the platform type
 * and app id, an open id, a third-party access token or code, a host, a session id, and a flag for
 * automatic registration. Values are set through setters and written by Jackson under their
 * annotated keys.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdLoginParam {
    /**
     * Defaults to false, so the body asks for no automatic registration unless the caller sets it.
     */
    @JsonProperty("auto_register")
    private boolean mAutoRegister;

    @JsonProperty("code")
    private String mCode;

    @JsonProperty("host")
    private String mHost;

    @JsonProperty("open_id")
    private String mOpenId;

    @JsonProperty("session_id")
    private String mSessionId;

    /**
     * The access token and the code are independent fields; the class does not require either one,
     * and unset strings stay null.
     */
    @JsonProperty("third_access_token")
    private String mThirdAccessToken;

    @JsonProperty("third_plat_app_id")
    private String mThirdPlatAppId;

    @JsonProperty("third_plat_type")
    private String mThirdPlatType;

    public void setAutoRegister(boolean autoRegister) {
        mAutoRegister = autoRegister;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setThirdAccessToken(String thirdAccessToken) {
        mThirdAccessToken = thirdAccessToken;
    }

    public void setThirdPlatAppId(String thirdPlatAppId) {
        mThirdPlatAppId = thirdPlatAppId;
    }

    public void setThirdPlatType(String thirdPlatType) {
        mThirdPlatType = thirdPlatType;
    }
}
