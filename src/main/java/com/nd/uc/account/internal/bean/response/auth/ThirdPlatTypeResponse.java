/*
 * Read-only description of a third-party login platform, with logo, name, proxy host and type
 * strings. Jackson fills it through the fields alone. There are no setters, and keys missing from
 * the response leave their fields null.
 */
package com.nd.uc.account.internal.bean.response.auth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdPlatTypeResponse {

    @JsonProperty("logo")
    private String logo;

    @JsonProperty("name")
    private String name;

    /**
     * Stored exactly as received; nothing here checks or normalizes the host.
     */
    @JsonProperty("proxy_host")
    private String proxyHost;

    @JsonProperty("type")
    private String type;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getType() {
        return type;
    }
}
