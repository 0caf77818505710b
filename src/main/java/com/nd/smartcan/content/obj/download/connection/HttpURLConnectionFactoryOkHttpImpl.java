package com.nd.smartcan.content.obj.download.connection;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * 基于 OkHttp 的 HttpURLConnection 工厂
 */
public class HttpURLConnectionFactoryOkHttpImpl implements HttpURLConnectionFactory {
    @Override
    public HttpURLConnection createConnection(String sourceHost) throws Exception {
        // Builds a fresh client and URL factory on every call; nothing is shared between connections.
        return new OkUrlFactory(new OkHttpClient()).open(new URL(sourceHost));
    }
}
