/*
 * Watches OkHttp responses for an HTTP 409 carrying a plain-text JSON body whose code equals
 * ExtraErrorInfo.ERROR_CLIENT_NOT_MATCH, and reports that error to SecurityDelegate. The body is
 * read from a clone of the buffered source, so its bytes stay in place for later readers. Past the
 * null checks, the original response object is what gets returned in every case. Missing, encoded
 * or binary bodies simply skip the report.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 409错误拦截器，用于接收409提示，不消费body读取错误json并反序列化解析，不针对json之外的错误信息进行处理
 * 如果是409错误进行解析，调用APF Retrofit的情况
 */
public class Maf409ErrorHandlerInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = Maf409ErrorHandlerInterceptor.class.getName();

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and inspects at most 16 code points. A 10-byte
            // body is copied whole, while a 200-byte one is copied only up to byte 64. Any control
            // character other than whitespace, such as a NUL byte, marks the body as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A code point that cannot be completed from the sample throws EOFException, and that
            // counts as not plain text.
            Logger.e(TAG, "APF" + e.getMessage());
            return false;
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any Content-Encoding other than identity, for example gzip, means the raw bytes are not
        // readable text, so the response is left alone.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (null == chain) {
            Logger.e(TAG, "chain is null");
            return null;
        }

        // 开始真正的请求，返回
        Response response = chain.proceed(chain.request());
        if (null == response) {
            Logger.e(TAG, "response is null");
            return null;
        }

        int code = response.code();
        if (HttpURLConnection.HTTP_CONFLICT != code) {// 非409错误直接返回
            return response;
        }

        // 无包体或包体已编码则直接返回
        if (!(HttpHeaders.hasBody(response) && !bodyEncoded(response.headers()))) {
            return response;
        }
        // 读取包体信息
        ResponseBody responseBody = response.body();
        if (null == responseBody) {
            Logger.e(TAG, "responseBody is null");
            return response;
        }

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                Logger.e(TAG, "APF" + e.getMessage());
                return response;
            }
        }

        BufferedSource source = responseBody.source();
        if(null == source) {
            Logger.e(TAG, "responseBody.source() is null");
            return response;
        }

        // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's buffer without
        // consuming it.
        source.request(Long.MAX_VALUE);
        final Buffer buffer = source.buffer();
        if (null == buffer) {
            Logger.e(TAG, "responseBody.source().buffer() is null");
            return response;
        }

        if (!isPlaintext(buffer)) {
            return response;
        }

        // This check runs after buffering, so an unknown length (-1) still goes on to parsing.
        if (0 == responseBody.contentLength()) {
            return response;
        }

        String jsonBody = buffer.clone().readString(charset);
        // The exception is built before the code is checked, so a non-matching 409 body creates it
        // but never reports it.
        ResourceException exception = new ResourceException(Status.CLIENT_ERROR_CLIENT_NOT_MATCH);
        exception.setExtraErrorInfo(ExtraErrorInfo.toObject(jsonBody));
        ExtraErrorInfo errorInfo = exception.getExtraErrorInfo();
        if (null == errorInfo) {// 未能读取出错误信息
            return response;
        }
        if (!ExtraErrorInfo.ERROR_CLIENT_NOT_MATCH.equals(errorInfo.getCode())) {
            return response;
        }

        SecurityDelegate securityDelegate = SecurityDelegate.getInstance();
        // The error is only reported, never thrown, so the caller still receives the 409 response.
        securityDelegate.handleError(null, exception, false);
        return response;
    }
}
