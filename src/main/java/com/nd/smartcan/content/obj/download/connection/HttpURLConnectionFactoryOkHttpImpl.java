package com.nd.smartcan.content.obj.download.connection;

import java.net.HttpURLConnection;
import java.net.URL;

import com.nd.android.smartcan.networkimp.NetworkClientOkImpFactory;

/**
 * 基于 OkHttp 的 HttpURLConnection 工厂
 */
public class HttpURLConnectionFactoryOkHttpImpl implements HttpURLConnectionFactory {
    @Override
    public HttpURLConnection createConnection(String sourceHost) throws Exception {
        // OkHttp 3.14 has no URL factory; the SDK's OkHttp-backed connection stands in its place.
        return new NetworkClientOkImpFactory().newINetworkClientOkImpl().createConnection(new URL(sourceHost));
    }
}
