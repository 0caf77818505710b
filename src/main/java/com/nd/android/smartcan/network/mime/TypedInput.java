/*
 * Read side of typed data: its MIME type, its byte length and a stream over its content.
 */
package com.nd.android.smartcan.network.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带类型的输入数据
 */
public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
