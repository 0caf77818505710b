/*
 * Null-tolerant Base64 wrapper over android.util.Base64 using NO_WRAP; strings are encoded from
 * their UTF-8 bytes.
 */
package com.nd.smartcan.commons.util.security;

import java.nio.charset.Charset;

/**
 * Base64 编解码（标准字母表，不换行）
 */
public final class Base64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Base64() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP omits line breaks, so the result stays on one line, for example inside an HTTP
        // header.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(String data) {
        if (data == null) {
            return null;
        }
        return encode(data.getBytes(UTF8));
    }

    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        // Malformed input makes android.util.Base64 throw IllegalArgumentException.
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
