/*
 * Holds the one int that Jackson reads from the count field of a server answer; only the annotated
 * field is mapped.
 */
package com.nd.uc.account.internal.bean.response.org;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the UC server: {"count": ...}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCount {

    /**
     * A primitive int starts at 0, so an answer without count reads as zero.
     */
    @JsonProperty("count")
    private int mValue;

    public int getCount() {
        return mValue;
    }
}
