/*
 * Maps the server_time field of a server answer onto a long through a custom deserializer, and
 * hands it out through getSysTime.
 */
package com.nd.uc.account.internal.bean.response.auth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.uc.account.internal.bean.serialize.ServiceTimeDeserialize;

/**
 * The answer of the UC server: {"server_time": ...}.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerTimeResponse {

    /**
     * ServiceTimeDeserialize converts the raw server_time value into this long; an answer without
     * the field leaves the primitive default 0, so 0 means absent or zero.
     */
    @JsonProperty("server_time")
    @JsonDeserialize(using = ServiceTimeDeserialize.class)
    private long mValue;

    /**
     * Returns the stored value as deserialized, with no conversion here.
     */
    public long getSysTime() {
        return mValue;
    }
}
