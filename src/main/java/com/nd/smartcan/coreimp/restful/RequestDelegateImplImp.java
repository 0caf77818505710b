package com.nd.smartcan.coreimp.restful;

import okhttp3.t;

public class RequestDelegateImplImp implements IRequestDelegateImpl {
    @Override
    public String httpUrlEncode(String originalUri) {

        t httpUrl = t.s(originalUri);
        // When this call yields null, the original string is returned unchanged.
        if (httpUrl != null) {
            return httpUrl.toString();
        }

        return originalUri;
    }
}
