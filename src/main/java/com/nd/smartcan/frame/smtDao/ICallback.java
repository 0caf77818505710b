/*
 * Gets an asynchronous call's response or its ResourceException.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 异步请求的结果回调
 */
public interface ICallback {
    void onFailure(ICall call, ResourceException e);

    void onResponse(ICall call, DaoResponse response);
}
