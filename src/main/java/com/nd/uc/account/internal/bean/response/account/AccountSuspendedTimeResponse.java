/*
 * Jackson binds the single field directly, with accessors ignored and extra keys skipped.
 */
package com.nd.uc.account.internal.bean.response.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the UC server: {"remain_suspended_time": ...}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountSuspendedTimeResponse {

    /**
     * A primitive long, so a missing key reads as 0.
     */
    @JsonProperty("remain_suspended_time")
    private long mValue;

    public long getRemainSuspendedTime() {
        return mValue;
    }
}
