/*
 * Holds the one boolean that Jackson reads from the is_bind field of a server answer; getter and
 * setter detection is off, so only the annotated private field is mapped.
 */
package com.nd.uc.account.internal.bean.response.account;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the UC server: {"is_bind": ...}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckOrgUserCodeMatchMobileResponse {

    /**
     * A primitive boolean starts false, so an answer without is_bind reads as not bound.
     */
    @JsonProperty("is_bind")
    private boolean mValue;

    public boolean isBind() {
        return mValue;
    }
}
