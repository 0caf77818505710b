/*
 * Builds the JSON body for a token exchange from account and user ids, an exchange type, an
 * identify code, a password and a session id. All of them are set through setters and written by
 * Jackson under their annotated keys.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeTokenParam {
    /**
     * The ids are sent as strings here, while UserInternal keeps account and user ids as long, so
     * callers convert them first, for example with String.valueOf(uid).
     */
    @JsonProperty("account_id")
    private String mAccountId;

    /**
     * Sent as 0 when never set, since the field is a primitive int.
     */
    @JsonProperty("exchange_type")
    private int mExchangeType;

    @JsonProperty("identify_code")
    private String mIdentifyCode;

    @JsonProperty("password")
    private String mPassword;

    @JsonProperty("session_id")
    private String mSessionId;

    @JsonProperty("user_id")
    private String mUserId;

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setExchangeType(int exchangeType) {
        mExchangeType = exchangeType;
    }

    public void setIdentifyCode(String identifyCode) {
        mIdentifyCode = identifyCode;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
