/*
 * Wraps one NetworkRequest for the content service. The constructor resolves ${key} placeholders
 * in the URL and copies the process-wide global headers. Callers then add headers, query
 * parameters, a retry policy and a body, and a request call sends it. The string request reads the
 * body and turns failures into ResourceException: HTTP error responses map to their status plus
 * any parsed error body, and everything else maps to an unknown-host status. The typed variant
 * converts that string into an object.
 */
package com.nd.smartcan.content.base.request;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkClientImpl;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedByteArray;
import com.nd.android.smartcan.network.mime.TypedFile;
import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedJson;
import com.nd.android.smartcan.network.mime.TypedMultipart;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.retry.RetryPolicy;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内容服务的一次 HTTP 请求。method：0 GET、1 POST、2 PUT、3 DELETE。
 * 加上全局请求头（如 sdk-version），非 2xx 的响应变成带状态码与服务端错误信息的异常。
 */
public class CsRequest {
    /**
     * Timeouts are in milliseconds: 10 seconds to connect and 30 seconds to read.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 30 * 1000;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Shared by every instance; copy-on-write lets addRequestGlobalHeader remove entries while
     * iterating and gives constructors a stable snapshot.
     */
    private static final List<Header> GLOBAL_HEADERS = new CopyOnWriteArrayList<Header>();

    private final NetworkClient mClient;
    private final NetworkRequest mRequest;

    public CsRequest(String url) {
        this(url, null, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public CsRequest(String url, int connectTimeout, int readTimeout) {
        this(url, null, connectTimeout, readTimeout);
    }

    public CsRequest(String url, NetworkClient client, int connectTimeout, int readTimeout) {
        // A null client means a new NetworkClientImpl for this request.
        mClient = client != null ? client : new NetworkClientImpl();
        mRequest = NetworkRequest.url(bindGlobalArguments(url)).timeoutMs(connectTimeout).readTimeoutMs(readTimeout);
        // Global headers are copied at construction, so a header added later does not reach
        // requests already built.
        for (Header header : GLOBAL_HEADERS) {
            mRequest.addHeader(header);
        }
    }

    /** 地址里的 ${key} 换成 GlobalHttpConfig 绑定的值（如 ${ContentBaseUrl}） */
    private static String bindGlobalArguments(String url) {
        if (url == null || !url.contains("${")) {
            return url;
        }
        for (String key : GlobalHttpConfig.getKeys()) {
            Object value = GlobalHttpConfig.getArgument(key);
            if (value != null) {
                url = url.replace("${" + key + "}", value.toString());
            }
        }
        return url;
    }

    /** 之后创建的每个请求都带上这个请求头；同名的替换 */
    public static void addRequestGlobalHeader(Header header) {
        // Names match case-insensitively, so "SDK-Version" replaces "sdk-version".
        for (Header h : GLOBAL_HEADERS) {
            if (h.getName().equalsIgnoreCase(header.getName())) {
                GLOBAL_HEADERS.remove(h);
            }
        }
        GLOBAL_HEADERS.add(header);
    }

    public void addHeader(String name, String value) {
        mRequest.addHeader(name, value);
    }

    /** replace 为 true 时先去掉同名请求头 */
    public void addHeaders(List<Header> headers, boolean replace) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            if (replace) {
                // Removing before each add means that, with replace true, a later header in the
                // same list overrides an earlier one of the same name.
                mRequest.removeHeader(header.getName());
            }
            mRequest.addHeader(header);
        }
    }

    public List<Header> getHeaders() {
        return new ArrayList<Header>(mRequest.getHeaders());
    }

    /** 在地址后追加一个查询参数（值做 URL 编码） */
    public void addUrlParam(String name, String value) {
        String url = mRequest.getUrl();
        String encoded;
        try {
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = value;
        }
        mRequest.resetUrl(url + (url.indexOf('?') >= 0 ? "&" : "?") + name + "=" + encoded);
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRequest.retryPolicy(retryPolicy);
    }

    /** JSON 请求体 */
    public void setData(String json) {
        mRequest.output(new TypedJson(json));
    }

    /** 表单请求体；有文件时为 multipart 表单 */
    public void setData(DataType type, Map<String, Object> data) {
        // A single File value anywhere switches the whole body to multipart: files become
        // octet-stream parts, other non-null values become UTF-8 text parts, and null values are
        // dropped.
        if (data != null && hasFile(data)) {
            TypedMultipart multipart = new TypedMultipart();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    multipart.addPart(entry.getKey(), new TypedFile("application/octet-stream", (File) value));
                } else if (value != null) {
                    multipart.addPart(entry.getKey(), new TypedByteArray("text/plain; charset=UTF-8",
                            value.toString().getBytes(UTF_8)));
                }
            }
            mRequest.output(multipart);
            return;
        }
        // Without files the body is URL-encoded form fields built from each value's toString; a
        // null map still sends an empty form.
        TypedFormUrlEncoded form = new TypedFormUrlEncoded();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() != null) {
                    form.addParam(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        mRequest.output(form);
    }

    private static boolean hasFile(Map<String, Object> data) {
        for (Object value : data.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    public void setData(TypedOutput output) {
        mRequest.output(output);
    }

    public HttpResponse requestForHttpResponse(int method) throws PerformException {
        mRequest.method(method);
        return mClient.performRequest(mRequest);
    }

    public String request(int method) throws ResourceException {
        try {
            // Reads the whole response body as text; any other exception, including a failed read,
            // ends in the second catch.
            return ClientResourceUtils.readFromInputStream(requestForHttpResponse(method));
        } catch (PerformException e) {
            throw toResourceException(e);
        } catch (Exception e) {
            // A failure without an HTTP response reuses the unknown-host status code with the
            // exception's message, and the original exception is kept as the cause.
            ResourceException re = new ResourceException(new Status(Status.CLIENT_ERROR_UNKNOWN_HOST.getCode(), e.getMessage()));
            re.initCause(e);
            throw re;
        }
    }

    public <T> T request(int method, Class<T> resultClass) throws ResourceException {
        return ClientResourceUtils.stringToObj(request(method), resultClass);
    }

    private static ResourceException toResourceException(PerformException e) {
        HttpResponse response = e.getResponse();
        ResourceException re;
        // With a status line, the exception takes the HTTP code and reason and keeps the response.
        // A body starting with "{" is parsed into ExtraErrorInfo, and any read or parse failure is
        // ignored, so the status alone is still reported.
        if (response != null && response.getStatusLine() != null) {
            re = new ResourceException(new Status(response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase()));
            re.setHttpResponse(response);
            try {
                String body = ClientResourceUtils.readFromInputStream(response);
                if (body != null && body.trim().startsWith("{")) {
                    re.setExtraErrorInfo(ExtraErrorInfo.toObject(body));
                }
            } catch (Exception ignored) {
            }
        } else {
            re = new ResourceException(new Status(Status.CLIENT_ERROR_UNKNOWN_HOST.getCode(), e.getMessage()));
        }
        re.initCause(e);
        return re;
    }

    @Override
    public String toString() {
        // Returns the current URL, with placeholders resolved and any parameters added so far.
        return mRequest.getUrl();
    }
}
