/*
 * Each interceptor receives a Chain exposing the current request, network client, retry limit and
 * extended delegate. It can pass a request on through proceed or end the chain itself. Errors
 * travel as ResourceException through both intercept and proceed.
 */
package com.nd.smartcan.core.http;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;

import org.apache.http.HttpResponse;

/**
 * ClientResource 请求链上的拦截器：处理请求后交给 chain.proceed 继续，或直接给出响应
 */
public interface Interceptor {

    HttpResponse intercept(Chain chain) throws ResourceException;

    interface Chain {

        IExtendedRequestDelegate getExtendedRequestDelegate();

        int getMaxRetryTime();

        NetworkClient getNetworkClient();

        NetworkRequest getNetworkRequest();

        /**
         * Takes the request as an argument rather than reading it from the chain.
         */
        HttpResponse proceed(NetworkRequest request) throws ResourceException;
    }
}
