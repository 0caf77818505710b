/*
 * Jackson binds the private fields directly, because getter and setter detection is turned off.
 * Unknown JSON keys are ignored.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Area;

/**
 * Area in the server's JSON shape.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaInternal implements Area {

    /**
     * Left null when "area_code" is missing from the JSON.
     */
    @JsonProperty("area_code")
    private String mAreaCode;

    /**
     * Left null when "area_name" is missing.
     */
    @JsonProperty("area_name")
    private String mAreaName;

    @Override
    public String getAreaCode() {
        return mAreaCode;
    }

    @Override
    public String getAreaName() {
        return mAreaName;
    }
}
