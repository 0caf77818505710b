/*
 * Encodes the string to UTF-8 once in the constructor, so that length() and writeTo() report and
 * write the very same bytes.
 */
package com.nd.smartcan.content.s3.upload;

import com.nd.android.smartcan.network.mime.TypedOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * XML 文本请求体（S3 完成分块上传的请求）
 */
class ContentTypedString implements TypedOutput {
    private final byte[] bytes;

    ContentTypedString(String content) {
        try {
            bytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch should not run in practice.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/xml; charset=UTF-8";
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writes the whole body in one call and leaves the stream open.
        out.write(bytes);
    }
}
