/*
 * Pre-send step given the extended delegate, so it can read headers and the URL; it may throw
 * ResourceException.
 */
package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 所有 BeforeSendHandler 之后、发送前最后调用（如计算签名）
 */
public interface IFinalBeforeSendHandler {

    void handle(IExtendedRequestDelegate delegate) throws ResourceException;
}
