package com.nd.smartcan.content.obj.download.connection;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.x;
import okhttp3.y;

/**
 * 基于 OkHttp 的 HttpURLConnection 工厂
 */
public class HttpURLConnectionFactoryOkHttpImpl implements HttpURLConnectionFactory {
    @Override
    public HttpURLConnection createConnection(String sourceHost) throws Exception {
        // Builds a fresh x and y on every call; nothing is shared between connections.
        return new y(new x()).b(new URL(sourceHost));
    }
}
