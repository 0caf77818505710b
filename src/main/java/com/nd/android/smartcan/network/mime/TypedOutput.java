/*
 * Write side of typed data: what a request body must report about itself and how it writes its
 * bytes.
 */
package com.nd.android.smartcan.network.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 带类型的请求体
 */
public interface TypedOutput {

    /** 文件名，没有时为 null */
    String fileName();

    String mimeType();

    /** 字节数，未知时为 -1 */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
