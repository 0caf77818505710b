/*
 * Turns SecurityDelegate.isShouldRetry into the ErrorHandler return code: 1 to resend the request,
 * 0 otherwise.
 */
package com.nd.smartcan.core.security;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 默认错误处理：GET/HEAD 遇到 301/302（跟随 Location）或业务指定的重试码时重发
 */
final class RetryErrorHandler implements ErrorHandler {

    @Override
    public int handle(IRequestDelegate request, ResourceException exception) {
        return SecurityDelegate.isShouldRetry(request, exception) ? 1 : 0;
    }
}
