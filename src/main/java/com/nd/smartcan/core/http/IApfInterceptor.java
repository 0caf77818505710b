/*
 * Adds an integer flag to the Interceptor contract.
 */
package com.nd.smartcan.core.http;

/**
 * ClientResource 自带的拦截器
 */
public interface IApfInterceptor extends Interceptor {

    int getFlag();
}
