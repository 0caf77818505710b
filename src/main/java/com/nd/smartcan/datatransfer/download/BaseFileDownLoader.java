/*
 * Opens a buffered download stream for an http or https address through HttpURLConnection, with
 * fixed timeouts and the caller's request headers. Any other scheme is rejected before a
 * connection opens, and a status of 300 or more disconnects and throws SelfIOException carrying
 * that code.
 */
package com.nd.smartcan.datatransfer.download;

import android.content.Context;

import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 经 HttpURLConnection 取 http/https 地址的下载流，请求头来自任务的 requestProperty
 */
public class BaseFileDownLoader implements IFileDownloader {
    protected static final int BUFFER_SIZE = 32 * 1024;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;

    protected final int connectTimeout;
    protected final int readTimeout;

    public BaseFileDownLoader() {
        this(null);
    }

    /**
     * The context is not used; both constructors end with the default 5 s connect and 20 s read
     * timeouts.
     */
    public BaseFileDownLoader(Context context) {
        connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    @Override
    public ContentLengthInputStream getStream(String uri, Object extra, Map<String, Object> headers) throws Exception {
        String lower = uri.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            throw new UnsupportedOperationException("unsupported scheme: " + uri);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Asks for an unencoded body so the reported length matches the bytes read; a caller
        // header named Accept-Encoding, set after this line, replaces it.
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // Null header values are skipped; other values are sent as their toString text.
                if (entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        int code = conn.getResponseCode();
        // Any redirect the connection did not follow, and every 4xx or 5xx code, counts as a
        // failure.
        if (code >= 300) {
            conn.disconnect();
            throw new SelfIOException("http " + code + " for " + uri, code);
        }
        return new ContentLengthInputStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE),
                conn.getContentLength());
    }
}
