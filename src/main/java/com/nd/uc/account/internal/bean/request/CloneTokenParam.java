/*
 * Builds a JSON body that describes one HTTP request: its host, method, request URI and header
 * map, plus nonce and mac strings. Each value is set through a setter and written by Jackson under
 * its JsonProperty key. The class has no getters, so values leave only through serialization.
 */
package com.nd.uc.account.internal.bean.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloneTokenParam {
    @JsonProperty("header_params")
    private Map<String, String> mHeaderParams;

    @JsonProperty("host")
    private String mHost;

    @JsonProperty("http_method")
    private String mHttpMethod;

    @JsonProperty("mac")
    private String mMac;

    @JsonProperty("nonce")
    private String mNonce;

    /**
     * The JSON key comes from the annotation, so renaming the field or its setter does not change
     * what is sent.
     */
    @JsonProperty("request_uri")
    private String mReqeustUri;

    /**
     * The map is stored as given, not copied, so later changes the caller makes to it appear in
     * the serialized body.
     */
    public void setHeaderParams(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    public void setReqeustUri(String reqeustUri) {
        mReqeustUri = reqeustUri;
    }
}
