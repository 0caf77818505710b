/*
 * Builds a multipart body from named parts. Each part is written as a boundary header, then its
 * bytes, then CRLF, and a closing boundary ends the body. length rebuilds the same pieces, so it
 * matches writeTo only while each part's name, file name, type and length stay the same.
 */
package com.nd.android.smartcan.network.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data 请求体：文本字段与文件
 */
public class TypedMultipart implements TypedOutput {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A random 36-character UUID per body, used in mimeType, every part header and the footer.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final List<String> names = new ArrayList<String>();
    private final List<TypedOutput> parts = new ArrayList<TypedOutput>();

    public void addPart(String name, TypedOutput part) {
        // names and parts are parallel lists: index i in one belongs to index i in the other.
        names.add(name);
        parts.add(part);
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    private byte[] header(int i) {
        TypedOutput part = parts.get(i);
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
        if (part.fileName() != null) {
            sb.append("; filename=\"").append(part.fileName()).append('"');
        }
        sb.append("\r\nContent-Type: ").append(part.mimeType()).append("\r\n\r\n");
        return sb.toString().getBytes(UTF8);
    }

    private byte[] footer() {
        return ("--" + boundary + "--\r\n").getBytes(UTF8);
    }

    @Override
    public long length() {
        long total = footer().length;
        for (int i = 0; i < parts.size(); i++) {
            long len = parts.get(i).length();
            // One part of unknown length makes the whole length unknown.
            if (len < 0) {
                return -1;
            }
            // The 2 is the CRLF after each part. For example, one 3-byte part named f, typed
            // text/plain, with no file name has a 110-byte header and a 42-byte footer, 157 bytes
            // in all.
            total += header(i).length + len + 2;
        }
        return total;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            out.write(header(i));
            parts.get(i).writeTo(out);
            out.write("\r\n".getBytes(UTF8));
        }
        out.write(footer());
    }
}
