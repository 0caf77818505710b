/*
 * Holds the access token, mac and nonce strings read from JSON keys of the same names. Callers can
 * also set each value directly.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * MAC返回值实体类
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MacContent {

    @JsonProperty("access_token")
    private String mAccessToken;
    @JsonProperty("mac")
    private String mMac;
    @JsonProperty("nonce")
    private String mNonce;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getMac() {
        return mMac;
    }

    public String getNonce() {
        return mNonce;
    }

    /**
     * Each parameter shadows the field of the same name, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public void setMac(String mMac) {
        this.mMac = mMac;
    }

    public void setNonce(String mNonce) {
        this.mNonce = mNonce;
    }
}
