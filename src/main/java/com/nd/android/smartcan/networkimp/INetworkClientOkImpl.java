/*
 * Lets the network client get an HttpURLConnection for a URL without knowing how it is opened.
 */
package com.nd.android.smartcan.networkimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 为网络客户端打开连接
 */
public interface INetworkClientOkImpl {

    HttpURLConnection createConnection(URL url) throws IOException;
}
