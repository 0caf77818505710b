/*
 * Produces connection openers that wrap each URL in an OkHttpUrlConnection.
 */
package com.nd.android.smartcan.networkimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;

/**
 * 连接经 OkHttp 发送（okhttp 3.14 不再带 URLConnection 适配，由 OkHttpUrlConnection 担当）
 */
public class NetworkClientOkImpFactory implements INetworkClientOkImplFactory {

    /**
     * One static OkHttpClient is shared by every connection from every opener, so they all use its
     * connection pool and settings.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public INetworkClientOkImpl newINetworkClientOkImpl() {
        return new INetworkClientOkImpl() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                return new OkHttpUrlConnection(url, CLIENT);
            }
        };
    }
}
