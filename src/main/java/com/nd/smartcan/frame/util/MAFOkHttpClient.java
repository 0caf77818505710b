package com.nd.smartcan.frame.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**************
 * Fuction : Create the OkHttpClient Singleton instance
 *************/
public final class MAFOkHttpClient {

    /**
     * Both getters start from this one static base and apply their settings on top of it.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().build();

    /**
     * 获取OkHttpClient client.
     *
     * @return OkHttpClient instance, had setting RetryOnConnectionFailure and Cache
     */
    public static OkHttpClient getOkHttpClient() {

        OkHttpClient.Builder builder = client.newBuilder();
        builder.retryOnConnectionFailure(false); //设置不重连
        // Every call fetches the default cache through HttpCacheUtil, which needs
        // AppContextUtils.init to have run.
        builder.cache(HttpCacheUtil.getDefaultOkhttpCache());
        return builder.build();
    }

    /**
     * 设置网络时间超时.
     *
     * @param connectTimeout   连接超时 单位:毫秒
     * @param readTimeout      读取超时 单位:毫秒
     * @param writeTimeout     发送超时 单位:毫秒
     * @return  OkHttpClient instance, had setting RetryOnConnectionFailure and Cache and  ConnectTimeout,ReadTimeout,WriteTimeout
     */
    public static OkHttpClient getOkHttpClient(long connectTimeout, long readTimeout, long writeTimeout) {

        OkHttpClient.Builder builder = client.newBuilder();
        // All three timeouts are in milliseconds, e.g. 15000 for 15 seconds.
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false); //设置不重连
        builder.cache(HttpCacheUtil.getDefaultOkhttpCache());
        return builder.build();
    }
}
