package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 请求出错时调用
 */
public interface ErrorHandler {

    /**
     * @return 1 表示应重发请求，0 表示不处理
     */
    int handle(IRequestDelegate request, ResourceException exception);
}
