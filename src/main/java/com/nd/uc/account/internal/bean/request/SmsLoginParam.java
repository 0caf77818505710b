/*
 * Builds the JSON body for logging in with an SMS code. It carries the mobile number with its
 * country code, the code itself and a session id, each set through a setter and written by
 * Jackson.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsLoginParam {
    @JsonProperty("country_code")
    private String mCountryCode;

    @JsonProperty("mobile")
    private String mMobile;

    @JsonProperty("session_id")
    private String mSessionId;

    @JsonProperty("sms_code")
    private String mSmsCode;

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setSmsCode(String smsCode) {
        mSmsCode = smsCode;
    }
}
