/*
 * JSON text as a UTF-8 byte body; null becomes an empty body of length 0.
 */
package com.nd.android.smartcan.network.mime;

import java.nio.charset.Charset;

/**
 * JSON 请求体（UTF-8）
 */
public class TypedJson extends TypedByteArray {

    public TypedJson(String json) {
        super("application/json; charset=UTF-8", (json == null ? "" : json).getBytes(Charset.forName("UTF-8")));
    }
}
