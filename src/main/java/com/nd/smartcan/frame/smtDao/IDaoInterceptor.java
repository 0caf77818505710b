/*
 * One step in a chain: an interceptor reads the chain's request, may call process to pass it on,
 * and returns a response; the chain also exposes the call, timeouts and retry settings.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * DAO 请求拦截器：处理请求，或交给链上的下一个
 */
public interface IDaoInterceptor {
    DaoResponse intercept(IDaoChain chain) throws ResourceException;

    interface IDaoChain {
        DaoRequest request();

        DaoResponse process(DaoRequest request) throws ResourceException;

        ICall call();

        long connectTimeoutMillis();

        long readTimeoutMillis();

        long writeTimeoutMillis();

        int maxRetryTime();

        boolean retryOnConnectionFailure();
    }
}
