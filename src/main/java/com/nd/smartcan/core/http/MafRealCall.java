/*
 * Builds one call's interceptor list and runs it through a fresh RealInterceptorChain on each
 * attempt. The list holds the resource's interceptors, then the network interceptors when enabled,
 * then the server call. Failures surface as ResourceException. Each failure is offered to
 * SecurityDelegate.handleError, and the call is repeated only while attempts remain and the
 * handler answers 1.
 */
package com.nd.smartcan.core.http;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.NetworkException;
import com.nd.android.smartcan.network.exception.NoConnectionException;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.exception.TimeoutException;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceSimulate;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行一次 ClientResource 请求：依次经过资源的拦截器、网络拦截器，最后由网络客户端发送。
 * 失败时交给 SecurityDelegate 的错误处理器，处理器要求重试时重新走一遍链。
 */
public final class MafRealCall {

    /**
     * The resource supplies the interceptor lists, the network-interceptor switch and the retry
     * count. Its type also decides whether responses are simulated.
     */
    private final ClientResource mClientResource;

    public MafRealCall(ClientResource clientResource) {
        mClientResource = clientResource;
    }

    public HttpResponse getResponseWithInterceptorChain(NetworkRequest request, NetworkClient client,
                                                        IExtendedRequestDelegate delegate) throws ResourceException {
        // Copies the resource's list so that appending network and server interceptors leaves the
        // resource's own list unchanged.
        List<Interceptor> interceptors = new ArrayList<Interceptor>(mClientResource.getInterceptors());
        if (mClientResource.isUseNetworkInterceptor()) {
            interceptors.addAll(mClientResource.getNetworkInterceptors());
        }
        // Must stay last: it sends or simulates the request and never calls proceed, so anything
        // added after it would never run.
        interceptors.add(new CallServerInterceptor());
        int maxRetry = SecurityDelegate.get_retry_times(mClientResource);
        boolean isFirst = true;
        // With maxRetry 2, attempts 0, 1 and 2 run, giving at most 3 sends. With maxRetry 0, the
        // first failure is rethrown, and the || short-circuits so handleError is never called.
        for (int attempt = 0; ; attempt++) {
            // A new chain is built for each attempt, starting at index 0, so every interceptor
            // runs again on the original request.
            RealInterceptorChain chain = new RealInterceptorChain(interceptors, 0, request, maxRetry, client, delegate);
            try {
                return chain.proceed(request);
            } catch (ResourceException e) {
                // isFirst is true only on the first failure. Any answer other than 1 rethrows the
                // current exception unchanged.
                if (attempt >= maxRetry || SecurityDelegate.getInstance().handleError(delegate, e, isFirst) != 1) {
                    throw e;
                }
                isFirst = false;
            }
        }
    }

    /**
     * 链的最后一环：发送请求，把非 2xx 状态与连接失败转换为 ResourceException
     */
    private final class CallServerInterceptor implements Interceptor {

        @Override
        public HttpResponse intercept(Chain chain) throws ResourceException {
            // A simulated resource gets a 200 response with an empty UTF-8 body without touching
            // the client, so no request leaves the device.
            if (mClientResource instanceof ClientResourceSimulate) {
                BasicHttpResponse simulated = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
                simulated.setEntity(new StringEntity("", "UTF-8"));
                return simulated;
            }
            NetworkClient client = chain.getNetworkClient();
            // A chain without a client fails as CONNECTOR_ERROR_UNKNOWN instead of throwing
            // NullPointerException.
            if (client == null) {
                throw new ResourceException(Status.CONNECTOR_ERROR_UNKNOWN);
            }
            try {
                return client.performRequest(chain.getNetworkRequest());
            } catch (NetworkException e) {
                HttpResponse response = e.getResponse();
                // The status is the HTTP code when a response exists, so a 404 reply gives
                // Status(404). Without a response it falls back to STATUS_UNKNOWN_ERROR.
                Status status = response == null ? new Status(Status.STATUS_UNKNOWN_ERROR)
                        : new Status(response.getStatusLine().getStatusCode());
                ResourceException re = new ResourceException(status);
                re.setHttpResponse(response);
                if (response != null) {
                    try {
                        // The error body is parsed into ExtraErrorInfo. If the body can't be read,
                        // empty info is set so callers still get an object.
                        re.setExtraErrorInfo(ExtraErrorInfo.toObject(ClientResourceUtils.readFromInputStream(response)));
                    } catch (ResourceException unreadable) {
                        re.setExtraErrorInfo(ExtraErrorInfo.toObject(""));
                    }
                }
                // Keeps the network exception as the cause so the original failure can still be
                // traced.
                re.initCause(e);
                throw re;
            } catch (TimeoutException e) {
                // Timeouts and connection failures each get their own status so that error
                // handlers can tell them apart.
                ResourceException re = new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT);
                re.initCause(e);
                throw re;
            } catch (NoConnectionException e) {
                ResourceException re = new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED);
                re.initCause(e);
                throw re;
            } catch (PerformException e) {
                // Any other perform failure is reported as CONNECTOR_ERROR_UNKNOWN.
                ResourceException re = new ResourceException(Status.CONNECTOR_ERROR_UNKNOWN);
                re.initCause(e);
                throw re;
            }
        }
    }
}
