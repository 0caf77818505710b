/*
 * Normalises a URI string through OkHttp's HttpUrl parser and falls back to the raw input when it
 * cannot be parsed.
 */
package com.nd.smartcan.coreimp.restful;

import okhttp3.HttpUrl;

public class RequestDelegateImplImp implements IRequestDelegateImpl {
    @Override
    public String httpUrlEncode(String originalUri) {

        HttpUrl httpUrl = HttpUrl.parse(originalUri);
        // HttpUrl.parse returns null for input that is not a well-formed http or https URL;
        // otherwise toString gives the canonical, percent-encoded form.
        if (httpUrl != null) {
            return httpUrl.toString();
        }

        return originalUri;
    }
}
