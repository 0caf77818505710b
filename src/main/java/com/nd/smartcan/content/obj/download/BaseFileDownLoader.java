/*
 * Fetches files over HTTP with fixed connect and read timeouts. It follows redirects reported as
 * 3xx errors and wraps the response body as a buffered ContentLengthInputStream. getStream sends
 * http and https URIs to the network path and every other scheme to getStreamFromOtherSource,
 * which throws unless a subclass overrides it. getResponseFromNetwork and convertToInputStream are
 * protected, so subclasses can build their own request flow from them.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.android.smartcan.network.exception.NetworkException;
import com.nd.android.smartcan.network.retry.RetryPolicy;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.obj.utils.RequestUtil;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.download.IFileDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class BaseFileDownLoader implements IFileDownloader {
    /**
     * Buffer size of the BufferedInputStream built in convertToInputStream.
     */
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * {@value}
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    /**
     * {@value}
     */
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    /**
     * Bounds how many redirects getResponseFromNetwork follows.
     */
    protected static final int MAX_REDIRECT_COUNT = 3;
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * The %s is filled with the rejected URI by getStreamFromOtherSource.
     */
    private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseFileDownLoader.getStreamFromOtherSource(...))";

    /**
     * The constructor sets both timeouts to the defaults, and request passes them to every
     * CsRequest.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private static final String TAG = BaseFileDownLoader.class.getSimpleName();

    public BaseFileDownLoader() {
        connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_HTTP_READ_TIMEOUT;

    }

    /**
     * 网络请求
     *
     * @param imageUri      请求url
     * @param map           请求头参数
     * @param retryPolicy   重试政策
     * @return              请求结果
     * @throws Exception    接口请求异常
     */
    private HttpResponse request(String imageUri, Map<String, Object> map, RetryPolicy retryPolicy) throws Exception {
        // A null retryPolicy leaves the request with its own default. getResponseFromNetwork
        // passes null on the first attempt and RetryPolicy.NONE after a redirect.
        CsRequest request = new CsRequest(imageUri, connectTimeout, readTimeout);
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        List<Header> headers = RequestUtil.map2HeaderList(map);
        request.addHeaders(headers, false);
        // Added after the caller's headers. It asks for an uncompressed body, so the bytes read
        // match the length the entity declares.
        request.addHeader("Accept-Encoding", "identity");
        return request.requestForHttpResponse(0);
    }

    /**
     * Wraps the entity content in a 32 KB buffered stream tagged with the entity's declared
     * length, which HttpEntity reports as negative when unknown. Returns null when there is no
     * response or no entity, so callers must check.
     */
    protected ContentLengthInputStream convertToInputStream(HttpResponse resp) throws IOException {
        if (resp != null && resp.getEntity() != null) {
            HttpEntity entity = resp.getEntity();
            InputStream wrappedStream = resp.getEntity().getContent();
            return new ContentLengthInputStream(new BufferedInputStream(wrappedStream, BUFFER_SIZE), entity.getContentLength());
        } else {
            return null;
        }
    }

    protected HttpResponse getResponseFromNetwork(String imageUri,
                                                  Map<String, Object> map) throws Exception {
        // Redirects arrive as a NetworkException carrying the response. A 3xx with a non-empty
        // Location is requested again at that location. Trace: the original request plus up to
        // three redirects are sent. A fourth 3xx raises the count to 4, the loop exits, and null
        // is returned.
        int redirectCount = 0;
        HttpResponse httpResponse = null;
        RetryPolicy retryPolicy = null;
        do {
            try {
                httpResponse = request(imageUri, map, retryPolicy);
            } catch (NetworkException networkException) {
                HttpResponse response = networkException.getResponse();
                // 3xx 响应时按 Location 重新请求
                if (response != null && response.getStatusLine().getStatusCode() / 100 == 3) {
                    Log.i(TAG, "重定向");
                    Header header = response.getFirstHeader("Location");
                    if (header != null && !TextUtils.isEmpty(header.getValue())) {
                        imageUri = header.getValue();
                        Log.i(TAG, "Location=" + imageUri);
                        // Redirected requests are not retried by the retry policy, so each one
                        // counts exactly once against the limit.
                        retryPolicy = RetryPolicy.NONE;
                        redirectCount++;
                        // In a do-while loop, continue jumps to the while condition, so the
                        // redirect limit is checked before the next request.
                        continue;
                    }
                }
                // Any other network error, or a 3xx without a usable Location, is rethrown
                // unchanged.
                throw networkException;
            }
        } while (httpResponse == null && redirectCount <= MAX_REDIRECT_COUNT);
        return httpResponse;
    }

    @Override
    public ContentLengthInputStream getStream(String imageUri, Object extra, Map<String, Object> map) throws Exception {
        // Only HTTP and HTTPS URIs reach the network; every other scheme goes to
        // getStreamFromOtherSource.
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri, map);
            default:
                return getStreamFromOtherSource(imageUri, extra);
        }
    }

    /**
     * Retrieves {@link java.io.InputStream stream} by URI from the network.
     *
     * @param imageUri URI
     * @param map      http header
     * @return {@link java.io.InputStream Stream} of the response. Null if there is no response or no entity.
     * @throws Exception if some error occurs during network request.
     */
    protected ContentLengthInputStream getStreamFromNetwork(String imageUri, Map<String, Object> map) throws Exception {
        // Null when getResponseFromNetwork returns null or the response has no entity.
        return convertToInputStream(getResponseFromNetwork(imageUri, map));
    }

    /**
     * Retrieves {@link java.io.InputStream stream} by URI of a scheme other than http/https.
     * Not supported by default.
     *
     * @param imageUri URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream Stream}
     * @throws UnsupportedOperationException always, unless overridden
     */
    protected ContentLengthInputStream getStreamFromOtherSource(String imageUri, Object extra) throws Exception {
        // Subclasses override this to support other schemes.
        throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, imageUri));
    }

}
