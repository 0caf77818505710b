package com.nd.apm.cs;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.t;
import okhttp3.u;

/**
 * Rewrites each request's URL using the path and params values that subclasses supply. The request
 * is otherwise passed on unchanged.
 */
public abstract class GetCSTokenInterceptor implements u {

    @Override
    public c0 intercept(u.a chain) throws IOException {
        a0 request = chain.request();
        a0.a builder = request.h();
        t.a httpUrl = request.j().p();

        httpUrl.b("path", path());
        httpUrl.b("params", params());

        builder.n(httpUrl.c());

        return chain.a(builder.b());
    }

    public abstract String path();

    public abstract String params();
}
