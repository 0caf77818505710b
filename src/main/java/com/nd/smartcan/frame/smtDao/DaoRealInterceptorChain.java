/*
 * Implements one step of the interceptor pipeline. Each chain object knows its position, and
 * process runs the interceptor at that position while handing it a new chain for the next one. The
 * list, call, listener, timeouts and retry settings pass unchanged from step to step, so every
 * interceptor sees the same configuration and only the request can change.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

/**
 * 内置的正常拦截器链，包含一些默认的业务拦截器，用于在请求前后处理部分业务逻辑
 */
final class DaoRealInterceptorChain implements IDaoInterceptor.IDaoChain {
    private final List<IDaoInterceptor> interceptors;
    private final int index;
    private final DaoRequest request;
    private final ICall call;
    private final DaoEventListener eventListener;
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final int retryTime;
    private final boolean retryOnConnectionFailure;
    private int calls;

    public DaoRealInterceptorChain(List<IDaoInterceptor> interceptors, int index, DaoRequest request, ICall call, DaoEventListener eventListener, long connectTimeout, long readTimeout, long writeTimeout, int retryTime, boolean retryOnConnectionFailure) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
        this.eventListener = eventListener;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.retryTime = retryTime;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    @Override
    public ICall call() {
        return call;
    }

    @Override
    public long connectTimeoutMillis() {
        return connectTimeout;
    }

    @Override
    public int maxRetryTime() {
        return retryTime;
    }

    @Override
    public DaoResponse process(DaoRequest request) throws ResourceException {
        // The last interceptor must answer without calling process. With six interceptors, a call
        // to process at index 6 fails here.
        if (index >= interceptors.size()) throw new AssertionError();

        calls++;

        //创建指向下一个拦截器的Chain，并执行当前拦截器
        DaoRealInterceptorChain next = new DaoRealInterceptorChain(interceptors, index + 1, request, call, eventListener, connectTimeout, readTimeout, writeTimeout, retryTime, retryOnConnectionFailure);
        IDaoInterceptor interceptor = interceptors.get(index);
        DaoResponse response = interceptor.intercept(next);

        // A null answer is rejected here, naming the interceptor, so callers of process never
        // receive null.
        if (response == null) throw new NullPointerException("interceptor " + interceptor + " returned null");

        return response;
    }

    @Override
    public long readTimeoutMillis() {
        return readTimeout;
    }

    @Override
    public DaoRequest request() {
        return request;
    }

    @Override
    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    @Override
    public long writeTimeoutMillis() {
        return writeTimeout;
    }

}
