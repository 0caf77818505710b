package com.nd.uc.account.internal.bean.response.auth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.ISession;

/**
 * The answer of POST /sessions: the session id and the key that DES-encrypts the login name and
 * password of a login in this session.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session implements ISession {

    @JsonProperty("session_id")
    private String mSessionId;

    @JsonProperty("session_key")
    private String mSessionKey;

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    public String getSessionKey() {
        return mSessionKey;
    }
}
