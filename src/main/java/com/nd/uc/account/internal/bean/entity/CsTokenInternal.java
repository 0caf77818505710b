/*
 * Exposes a token record read from JSON through the CsToken interface. Four string fields are
 * filled from date_time, expires_at, policy and token, and each getter returns its field
 * unchanged. With no setters, values arrive only through deserialization.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.CsToken;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CsTokenInternal implements CsToken{

    /**
     * Filled from the date_time key; any key left out of the JSON leaves its field null.
     */
    @JsonProperty("date_time")
    private String mDataTime;
    @JsonProperty("expires_at")
    private String mExpiresAt;
    @JsonProperty("policy")
    private String mPolicy;
    @JsonProperty("token")
    private String mToken;

    @Override
    public String getDataTime() {
        return mDataTime;
    }

    @Override
    public String getExpiresAt() {
        return mExpiresAt;
    }

    @Override
    public String getPolicy() {
        return mPolicy;
    }

    @Override
    public String getToken() {
        return mToken;
    }
}
