package com.nd.smartcan.content.obj.download.connection;

import java.net.HttpURLConnection;

/**
 * 创建到给定地址的连接
 */
public interface HttpURLConnectionFactory {
    HttpURLConnection createConnection(String sourceHost) throws Exception;
}
