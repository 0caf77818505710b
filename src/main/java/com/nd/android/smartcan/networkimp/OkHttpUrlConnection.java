/*
 * Adapts the HttpURLConnection API onto an OkHttpClient. Header setters fill a local map and
 * getOutputStream buffers the body in memory. The first call that needs the response (connect, a
 * response code or message, a stream, a header or the length) runs execute once. execute builds
 * the OkHttp request, applies this connection's timeouts and redirect flag, reads the whole body
 * into memory and fills the superclass response fields. Later calls reuse the stored response, so
 * headers and body must be set before any of those calls; getOutputStream refuses once a response
 * exists.
 */
package com.nd.android.smartcan.networkimp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

/**
 * HttpURLConnection 的 OkHttp 实现：请求体先缓存，首次读取响应时经 OkHttp 发送。
 * 支持平台 HttpURLConnection 不接受的 PATCH。
 */
final class OkHttpUrlConnection extends HttpURLConnection {

    private final OkHttpClient client;
    /**
     * LinkedHashMap keeps insertion order, so headers reach OkHttp in the order their keys were
     * first set; each key holds all of its values.
     */
    private final Map<String, List<String>> requestHeaders = new LinkedHashMap<String, List<String>>();
    /**
     * Null until getOutputStream is first called; its presence is what makes execute attach a body
     * and turn a GET into a POST.
     */
    private ByteArrayOutputStream body;
    /**
     * Non-null marks the request as sent, and execute returns early once it is set.
     */
    private Response response;
    /**
     * Read eagerly in execute, so getInputStream and getErrorStream can each hand out a fresh
     * stream over the same bytes.
     */
    private byte[] responseBytes;

    OkHttpUrlConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void setRequestMethod(String method) {
        // Writes the field directly instead of calling super, so any method name, PATCH included,
        // is stored without the superclass check.
        this.method = method;
    }

    @Override
    public void setRequestProperty(String key, String value) {
        // Replaces every earlier value for the key with this single one; addRequestProperty
        // appends instead.
        List<String> values = new ArrayList<String>();
        values.add(value);
        requestHeaders.put(key, values);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        List<String> values = requestHeaders.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            requestHeaders.put(key, values);
        }
        values.add(value);
    }

    @Override
    public String getRequestProperty(String key) {
        List<String> values = requestHeaders.get(key);
        // Returns the first value added, or null when the key is unknown or its list is empty.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // A read-only view of the live map, so headers set later still show through it.
        return Collections.unmodifiableMap(requestHeaders);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (response != null) {
            throw new IOException("request already sent");
        }
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    @Override
    public void connect() throws IOException {
        execute();
    }

    private void execute() throws IOException {
        if (response != null) {
            return;
        }
        Headers.Builder headers = new Headers.Builder();
        String contentType = null;
        for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
            for (String value : entry.getValue()) {
                headers.add(entry.getKey(), value);
            }
            // OkHttp takes the body's media type separately, so Content-Type is also copied out;
            // if keys differing only in case both exist, the later entry's first value wins.
            if ("Content-Type".equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                contentType = entry.getValue().get(0);
            }
        }
        RequestBody requestBody = null;
        // A GET that had a body written is sent as POST, so a body is never sent with GET.
        if (body != null && "GET".equals(method)) {
            method = "POST";
        }
        // A body is built when one was written, or an empty one when the method needs one, such as
        // POST or PUT, because OkHttp rejects those methods with a null body.
        if (body != null || HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(contentType == null ? null : MediaType.parse(contentType),
                    body == null ? new byte[0] : body.toByteArray());
        }
        Request request = new Request.Builder().url(url).headers(headers.build()).method(method, requestBody).build();
        // newBuilder keeps the given client's settings while applying this connection's timeouts
        // in milliseconds and its redirect flag.
        OkHttpClient call = client.newBuilder()
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        response = call.newCall(request).execute();
        ResponseBody responseBody = response.body();
        // bytes() consumes the entire body; an absent body becomes an empty array, so later
        // streams never wrap null.
        responseBytes = responseBody == null ? new byte[0] : responseBody.bytes();
        // Mirrored into the inherited fields so superclass code reading responseCode,
        // responseMessage or connected sees the sent state.
        responseCode = response.code();
        responseMessage = response.message();
        connected = true;
    }

    @Override
    public int getResponseCode() throws IOException {
        execute();
        return response.code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        execute();
        return response.message();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        execute();
        // Codes of 400 and above throw here; that body is reachable only through getErrorStream.
        if (response.code() >= 400) {
            throw new IOException("HTTP " + response.code());
        }
        return new ByteArrayInputStream(responseBytes);
    }

    @Override
    public InputStream getErrorStream() {
        // Never sends the request: it is null before execute has run and for codes below 400. For
        // example, a 404 returns the body bytes and a 200 returns null.
        return response != null && response.code() >= 400 ? new ByteArrayInputStream(responseBytes) : null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            execute();
        } catch (IOException e) {
            // A send failure becomes an empty map; response stays null, so the next call retries
            // execute.
            return Collections.emptyMap();
        }
        return response.headers().toMultimap();
    }

    @Override
    public String getHeaderField(String name) {
        try {
            execute();
        } catch (IOException e) {
            return null;
        }
        // OkHttp's lookup ignores case and returns the last value of a repeated header.
        return response.header(name);
    }

    @Override
    public int getContentLength() {
        try {
            execute();
        } catch (IOException e) {
            return -1;
        }
        // Counts the bytes actually read, so a response without a Content-Length header still
        // reports a length.
        return responseBytes.length;
    }

    @Override
    public void disconnect() {
        if (response != null) {
            // The body was already read in execute, so this only releases the response; a
            // connection never sent is left untouched.
            response.close();
        }
    }

    @Override
    public boolean usingProxy() {
        // Reports no proxy whatever the client is configured with.
        return false;
    }
}
