/*
 * Builds a connection by parsing the given string as a java.net URL, opening it, and casting the
 * result to HttpURLConnection.
 */
package com.nd.smartcan.content.obj.download.connection;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 默认的 HttpURLConnection 工厂
 */
public class HttpURLConnectionFactoryDefaultImpl implements HttpURLConnectionFactory {
    @Override
    public HttpURLConnection createConnection(String sourceHost) throws Exception {
        return (HttpURLConnection) new URL(sourceHost).openConnection();
    }
}
