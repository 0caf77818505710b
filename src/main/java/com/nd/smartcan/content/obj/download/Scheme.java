/*
 * Identifies a URI's scheme by a case-insensitive prefix match, falling back to UNKNOWN.
 */
package com.nd.smartcan.content.obj.download;

import java.util.Locale;

/**
 * 地址的协议
 */
public enum Scheme {
    HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

    private final String scheme;
    private final String uriPrefix;

    Scheme(String scheme) {
        this.scheme = scheme;
        this.uriPrefix = scheme + "://";
    }

    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(s.uriPrefix)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }
}
