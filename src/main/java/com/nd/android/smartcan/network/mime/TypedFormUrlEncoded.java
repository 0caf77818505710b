/*
 * Builds a form body step by step: each addParam appends one URL-encoded name=value pair to an
 * in-memory buffer, and length and writeTo report whatever has been added so far.
 */
package com.nd.android.smartcan.network.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * application/x-www-form-urlencoded 请求体
 */
public class TypedFormUrlEncoded implements TypedOutput {

    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public void addParam(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // The separator goes before every pair except the first.
        if (content.size() > 0) {
            content.write('&');
        }
        try {
            // URLEncoder turns spaces into '+'. For example, addParam("a b", "x&y") followed by
            // addParam("c", null) gives a+b=x%26y&c=.
            byte[] n = URLEncoder.encode(name, "UTF-8").getBytes("UTF-8");
            content.write(n, 0, n.length);
            content.write('=');
            // A null value still writes the name and '=', with nothing after it.
            if (value != null) {
                byte[] v = URLEncoder.encode(value, "UTF-8").getBytes("UTF-8");
                content.write(v, 0, v.length);
            }
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked exception; UTF-8 is a charset every Java platform must support.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return content.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content.toByteArray());
    }
}
