/*
 * Jackson fills the fields directly because getter and setter detection is off, and extra keys are
 * ignored.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.RealNameAuthenResult;

/**
 * RealNameAuthenResult in the server's JSON shape.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RealNameAuthenInternal implements RealNameAuthenResult {

    /**
     * As a primitive int this stays 0 when "authen_status" is missing, so "missing" and 0 look the
     * same.
     */
    @JsonProperty("authen_status")
    private int mAuthenStatus;

    /**
     * Left null when "real_name" is absent.
     */
    @JsonProperty("real_name")
    private String mRealName;

    @Override
    public int getAuthenStatus() {
        return mAuthenStatus;
    }

    @Override
    public String getRealName() {
        return mRealName;
    }
}
