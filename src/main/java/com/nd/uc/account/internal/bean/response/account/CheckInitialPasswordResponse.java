/*
 * Jackson binds the single field directly, with accessors ignored and extra keys skipped.
 */
package com.nd.uc.account.internal.bean.response.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the UC server: {"is_initial_password": ...}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInitialPasswordResponse {

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @JsonProperty("is_initial_password")
    private boolean mValue;

    public boolean isInitialPassword() {
        return mValue;
    }
}
