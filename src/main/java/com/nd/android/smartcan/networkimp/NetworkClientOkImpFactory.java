package com.nd.android.smartcan.networkimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用平台的 HttpURLConnection 打开连接（okhttp 3.14 已不提供 URLConnection 适配）
 */
public class NetworkClientOkImpFactory implements INetworkClientOkImplFactory {

    @Override
    public INetworkClientOkImpl newINetworkClientOkImpl() {
        return new INetworkClientOkImpl() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }
        };
    }
}
