/*
 * Runs a list of interceptors as a recursive chain around one network request. Each proceed call
 * hands the interceptor at the current index a new chain one step further on. That chain shares
 * the same list, retry limit, client and delegate. Each interceptor then decides whether to call
 * proceed again, and can pass a different request down. Responses travel back up through every
 * interceptor that called proceed.
 */
package com.nd.smartcan.core.http;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;

import java.util.List;

import org.apache.http.HttpResponse;

public class RealInterceptorChain implements Interceptor.Chain {
    private final NetworkRequest request;
    private final List<Interceptor> interceptors;
    private final int index;
    private final int maxRetryTime;

    private final NetworkClient client;
    private final IExtendedRequestDelegate delegate;

    public RealInterceptorChain(List<Interceptor> interceptors, int index, NetworkRequest request, int maxRetryTime,
                                   NetworkClient client, IExtendedRequestDelegate delegate) {
        this.interceptors = interceptors;
        // Negative index and retry limit values are clamped to zero, so a chain built with index
        // -1 starts at the first interceptor.
        this.index = index < 0 ? 0 : index;
        this.request = request;
        this.maxRetryTime = maxRetryTime < 0 ? 0 : maxRetryTime;
        this.client = client;
        this.delegate = delegate;
    }

    @Override
    public IExtendedRequestDelegate getExtendedRequestDelegate() {
        return delegate;
    }

    @Override
    public int getMaxRetryTime() {
        return maxRetryTime;
    }

    @Override
    public NetworkClient getNetworkClient() {
        return client;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        return request;
    }

    @Override
    public HttpResponse proceed(NetworkRequest request) throws ResourceException {
        // For a three-item list, the interceptor at index 2 receives a chain with index 3, and
        // calling proceed on that chain throws. The last interceptor must therefore produce the
        // response itself.
        if (index >= interceptors.size()) {
            throw new AssertionError("index 大于list总数量");
        }

        // 构造下一个RealInterceptorChain，交给interceptors.get(index)使用
        RealInterceptorChain chain = new RealInterceptorChain(
                interceptors, index + 1, request, maxRetryTime, client, delegate);
        // 获取当前的Interceptor（“拦截器”）
        Interceptor interceptor = interceptors.get(index);
        // 递归的使用方式！把RealInterceptorChain传递给Interceptor，并用其执行结果（HttpResponse）
        HttpResponse response = interceptor.intercept(chain);

        // A null result is passed up after a warning. A response without an entity is only logged
        // and is returned unchanged.
        if (response == null) {
            Logger.w("RealInterceptorChain",
                    "interceptor " + interceptor.getClass().getName() + " returned null");
            return null;
        }

        if (response.getEntity() == null) {
            Logger.w("RealInterceptorChain",
                    "interceptor " + interceptor.getClass().getName() + " returned a response with no body");
        }

        return response;
    }
}
