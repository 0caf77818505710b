/*
 * Contract for sending one NetworkRequest and returning the raw HTTP response, with failures
 * thrown as PerformException.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.exception.PerformException;

import org.apache.http.HttpResponse;

/**
 * 执行一个网络请求
 */
public interface NetworkClient {

    HttpResponse performRequest(NetworkRequest request) throws PerformException;
}
