/*
 * Returns the MAC signature content for a request, given an isReserved flag.
 */
package com.nd.smartcan.core.security;

/**
 * 计算请求的 MAC 签名内容
 */
public interface ICalculateMACContent {

    String getMACContent(IRequestDelegate request, boolean isReserved);
}
