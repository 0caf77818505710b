/*
 * Contract for an HTTP request that can be sent again. It can set and read its method and post
 * body, bind arguments, report its final URL and error state, and send itself.
 */
package com.nd.smartcan.core.restful;

/**
 * 可排队重发的 HTTP 请求
 */
public interface IHttpClientInterface {

    String getFinalUrl();

    String getMethodString();

    String getPostFields();

    boolean isError();

    boolean sendRequest();

    void setMethod(String method);

    void bindArgument(java.util.Map<String, Object> arguments);

    void setPostFields(Object postFields);
}
