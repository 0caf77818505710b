/*
 * Adds read access to the current headers, to options by key and to the URL, plus a way to replace
 * the URL.
 */
package com.nd.smartcan.core.security;

import org.apache.http.Header;

import java.util.List;

/**
 * 扩展的请求信息：已有请求头、请求选项与完整地址
 */
public interface IExtendedRequestDelegate extends IRequestDelegate {

    List<Header> getHeaders();

    Object getOptionsByKey(String key);

    String getUrl();

    /** 改用新的地址（编码后）发送 */
    void setUrlAndEncode(String url);
}
