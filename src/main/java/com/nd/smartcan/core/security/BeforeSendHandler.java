/*
 * Hook given the request delegate before sending; it can set headers and can throw
 * ResourceException.
 */
package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 每个请求发送前调用，可添加请求头
 */
public interface BeforeSendHandler {

    void handle(IRequestDelegate delegate) throws ResourceException;
}
