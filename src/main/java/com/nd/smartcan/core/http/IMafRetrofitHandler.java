package com.nd.smartcan.core.http;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrofit回调处理接口
 */
public interface IMafRetrofitHandler {
    /**
     * 处理Retrofit请求
     *
     * @param request  请求
     * @param response 返回结果
     * @return 处理后返回结果
     */
    Response process(Request request, Response response);
}
