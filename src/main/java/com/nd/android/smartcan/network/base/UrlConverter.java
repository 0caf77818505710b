package com.nd.android.smartcan.network.base;

/**
 * 请求地址转换（如 DNS 优化）：返回 null 表示不转换
 */
public interface UrlConverter {

    String convertUrl(String url);
}
