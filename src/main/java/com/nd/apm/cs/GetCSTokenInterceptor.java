/*
 * OkHttp interceptor that adds path and params query parameters to every request passing through
 * it. The values come from the subclass's path() and params(), and the rebuilt request is then
 * handed down the chain.
 */
package com.nd.apm.cs;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public abstract class GetCSTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        HttpUrl.Builder httpUrl = request.url().newBuilder();

        // addQueryParameter appends rather than replaces, so any existing parameter of the same
        // name stays alongside the new one.
        httpUrl.addQueryParameter("path", path());
        httpUrl.addQueryParameter("params", params());

        builder.url(httpUrl.build());

        return chain.proceed(builder.build());
    }

    public abstract String path();

    public abstract String params();
}
