package com.torsavio.smartbaseutils.net;

/**
 * MarsNetDao 的连接设置，超时以秒计
 */
public interface MarsClientConfig {

    int connectTimeout();

    int readTimeout();

    int writeTimeout();

    /** 是否请求 gzip 压缩的响应 */
    boolean gzip();
}
