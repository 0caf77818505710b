/*
 * Result of binding a third-party account. It carries the numeric account id plus the app id, open
 * id and source platform strings. Jackson fills the fields directly. The class has no setters, so
 * values come only from deserialization. toString renders the object as JSON.
 */
package com.nd.uc.account.internal.bean.response.person;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindThirdAccountResponse {

    @JsonProperty("account_id")
    private long mAccountId;

    @JsonProperty("app_id")
    private String mAppId;

    @JsonProperty("open_id")
    private String mOpenId;

    @JsonProperty("source_plat")
    private String mSourcePlat;

    /**
     * This public no-arg constructor lets Jackson create the object before injecting the fields.
     */
    public BindThirdAccountResponse() {
    }

    public long getAccountId() {
        return mAccountId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getSourcePlat() {
        return mSourcePlat;
    }

    @Override
    public String toString() {
        try {
            // On IOException it prints the stack trace and returns Object's default string, so
            // toString never throws.
            return JsonUtil.obj2json(this);
        } catch (IOException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
