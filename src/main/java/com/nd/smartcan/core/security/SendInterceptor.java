package com.nd.smartcan.core.security;

/**
 * 发送拦截：返回 true 时请求被禁止
 */
public interface SendInterceptor {

    boolean intercept();
}
