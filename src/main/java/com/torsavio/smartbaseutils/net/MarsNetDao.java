/*
 * Gives subclasses a blocking GET that returns the parsed response entity. A subclass supplies the
 * address and the type arguments; on the first get() one OkHttpClient is built from
 * getClientConfig(), with a network interceptor that adds the constructHeadList() headers to each
 * request, plus Accept-Encoding when the config asks for gzip. The response text goes through
 * JsonParser into the class found by getTargetClass(). Failures reach the caller as
 * MarsNetException: the HTTP status for a non-success reply, 9999 for I/O errors and 9998 for
 * unparseable JSON.
 */
package com.torsavio.smartbaseutils.net;

import com.torsavio.smartbaseutils.utils.JsonParser;

import org.apache.http.Header;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于 OkHttp 的网络访问基类：子类给出地址与请求过程，本类建客户端（超时、公共请求头）、
 * 执行 GET 并把响应 JSON 解析为 RESP
 *
 * @param <RESP> 响应实体
 * @param <REQ>  请求实体
 */
public abstract class MarsNetDao<RESP, REQ> {

    /**
     * Built by get() on its first call and reused after that; a subclass that assigns a client
     * before then skips buildClient() entirely.
     */
    protected OkHttpClient okHttpClient;

    private final JsonParser parser = new JsonParser();

    /** 请求地址 */
    protected abstract String getResourceUri();

    /** 执行请求 */
    protected abstract RESP doNet(REQ entity) throws MarsNetException;

    /** 每个请求都带的请求头 */
    public List<Header> constructHeadList() {
        // The default is empty. Overrides are asked again for every request the interceptor sees,
        // so the headers they return can change between calls.
        return new ArrayList<Header>();
    }

    public MarsClientConfig getClientConfig() {
        // The fallback is 15 seconds for each timeout and no gzip. The timeouts are read once,
        // when the client is built, but gzip() is asked again on this same object for every
        // request.
        return new MarsClientConfig() {
            @Override
            public int connectTimeout() {
                return 15;
            }

            @Override
            public int readTimeout() {
                return 15;
            }

            @Override
            public int writeTimeout() {
                return 15;
            }

            @Override
            public boolean gzip() {
                return false;
            }
        };
    }

    protected OkHttpClient.Builder buildClient() {
        final MarsClientConfig config = getClientConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.readTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout(), TimeUnit.SECONDS);
        // 放在网络层：OkHttp 自己先加上 Accept-Encoding 才会解压 gzip 响应
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any value already set under that name, so a header from
                // constructHeadList overrides one already on the request, and a later entry in the
                // list overrides an earlier one.
                Request.Builder request = chain.request().newBuilder();
                List<Header> headers = constructHeadList();
                if (headers != null) {
                    for (Header header : headers) {
                        request.header(header.getName(), header.getValue());
                    }
                }
                if (config.gzip()) {
                    request.header("Accept-Encoding", "gzip");
                }
                return chain.proceed(request.build());
            }
        });
        // Returned unbuilt so that an override can add settings before get() calls build().
        return builder;
    }

    /**
     * GET 请求地址，成功时把响应解析为 RESP
     */
    protected RESP get() throws MarsNetException {
        if (okHttpClient == null) {
            okHttpClient = buildClient().build();
        }
        // getResourceUri() is taken as the complete URL, and nothing here expands placeholders in
        // it.
        Request request = new Request.Builder().url(getResourceUri()).get().build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Any status outside 200-299 ends here. The message is read before close(), and a null
            // or empty reason phrase becomes 请求失败; for example, a 404 with no phrase gives code
            // 404 with that text.
            if (!response.isSuccessful()) {
                String message = response.message();
                response.close();
                throw new MarsNetException(response.code(), message == null || message.isEmpty() ? "请求失败" : message);
            }
            // Parse failures surface as 9998 from JsonParser, not as the 9999 below, which covers
            // connection and read errors.
            return parser.parse(readFromInputStream(response), getTargetClass());
        } catch (IOException e) {
            throw new MarsNetException(9999, e.getMessage());
        }
    }

    /** 读出响应体文本 */
    protected String readFromInputStream(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body becomes an empty string, which JsonParser then rejects with 9998;
        // body.string() reads the whole body into memory and closes it.
        return body == null ? "" : body.string();
    }

    /** RESP 的实际类型，取自子类声明的泛型参数 */
    @SuppressWarnings("unchecked")
    protected Class<RESP> getTargetClass() {
        // The walk starts at the runtime class. For a DAO declared as extends BaseDao<User>, where
        // BaseDao<T> extends MarsNetDao<T, Req>, the first step sees BaseDao<User> and returns
        // User; a type variable in place of User is not a Class, so the walk moves one level up.
        Class<?> cls = getClass();
        while (cls != null && cls != MarsNetDao.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<RESP>) arg;
                }
            }
            cls = cls.getSuperclass();
        }
        // Reached when no superclass up to MarsNetDao has a concrete first argument, as with an
        // anonymous raw subclass.
        throw new IllegalStateException("no response type on " + getClass().getName());
    }
}
