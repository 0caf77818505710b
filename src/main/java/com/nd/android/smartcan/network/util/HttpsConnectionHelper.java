/*
 * Maps a protocol name reported by a connection to an Apache HTTP ProtocolVersion.
 */
package com.nd.android.smartcan.network.util;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;

/**
 * 连接辅助
 */
public final class HttpsConnectionHelper {

    private HttpsConnectionHelper() {
    }

    /**
     * 由协议名（如 "http/1.0"、"h2"）得到协议版本，未知时为 HTTP/1.1
     */
    public static ProtocolVersion createProtocolVersion(String protocol) {
        if (protocol != null) {
            // Trimming and lowercasing with a fixed locale lets " HTTP/2 " match, which gives
            // version 2.0. Null or unrecognised names such as spdy/3.1 fall through to HTTP/1.1.
            String p = protocol.trim().toLowerCase(java.util.Locale.US);
            if (p.equals("http/1.0")) {
                return HttpVersion.HTTP_1_0;
            }
            if (p.equals("h2") || p.equals("http/2") || p.equals("http/2.0")) {
                return new ProtocolVersion("HTTP", 2, 0);
            }
        }
        return HttpVersion.HTTP_1_1;
    }
}
