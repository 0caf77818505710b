package com.nd.smartcan.core.restful;

import okhttp3.Response;

/**
 * A ResourceException that can also carry an OkHttp response; getResponse returns null until
 * setResponse is called.
 */
public class ExtendedResourceException extends ResourceException {

    private Response response;

    public ExtendedResourceException(Status status) {
        super(status);
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
