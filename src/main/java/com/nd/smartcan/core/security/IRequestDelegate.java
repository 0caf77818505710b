package com.nd.smartcan.core.security;

/**
 * 发送前可见的请求信息，可添加请求头
 */
public interface IRequestDelegate {

    String getHost();

    /** 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH */
    int getMethod();

    /** 主机之后的部分：路径与查询串 */
    String getURI();

    void setRequestHead(String key, String value);
}
