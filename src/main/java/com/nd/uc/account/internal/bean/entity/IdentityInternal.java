/*
 * Jackson fills the private fields straight from JSON, since getter and setter detection is off.
 * Extra keys from the server are skipped.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Identity;

/**
 * Identity in the server's JSON shape.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityInternal implements Identity {

    /**
     * Left null when "identity_code" is absent.
     */
    @JsonProperty("identity_code")
    private String mIdentityCode;

    /**
     * Left null when "identity_name" is absent.
     */
    @JsonProperty("identity_name")
    private String mIdentityName;

    @Override
    public String getIdentityCode() {
        return mIdentityCode;
    }

    @Override
    public String getIdentityName() {
        return mIdentityName;
    }
}
