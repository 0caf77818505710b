package com.nd.smartcan.core.http;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrofit维护回调处理接口
 */
public interface IMaintenanceRetrofitHandler {
    /**
     * 处理维护Retrofit请求
     *
     * @param request  请求
     * @param response 返回结果
     * @return 处理后返回结果
     */
    Response process(Request request, Response response);
}
