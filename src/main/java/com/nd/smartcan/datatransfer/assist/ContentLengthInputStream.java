/*
 * Wraps a stream with a declared length and forwards every read, skip and close to it.
 */
package com.nd.smartcan.datatransfer.assist;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带内容长度的输入流，available() 返回剩余长度
 */
public class ContentLengthInputStream extends InputStream {
    private final InputStream stream;
    private final long length;

    public ContentLengthInputStream(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    /**
     * Returns the full declared length on every call; reads and skips do not reduce it.
     */
    public long availableLong() {
        return length;
    }

    @Override
    public int available() {
        // Clamped to the int range, so a length of 5 GB reports Integer.MAX_VALUE; like
        // availableLong, it does not shrink as data is read.
        return (int) Math.min(length, Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Array reads go directly to the wrapped stream's own overloads instead of looping through
        // read(), which keeps its bulk reads.
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return stream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return stream.skip(byteCount);
    }
}
