package com.nd.smartcan.frame.util;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

/**************
 * Fuction : Create the OkHttpClient Singleton instance
 *************/
public final class MAFOkHttpClient {

    /**
     * Both getters start from this one static base and apply their settings on top of it.
     */
    private static x client = new x.b().b();

    /**
     * 获取OkHttpClient client.
     *
     * @return OkHttpClient instance, had setting RetryOnConnectionFailure and Cache
     */
    public static x getOkHttpClient() {

        x.b builder = client.s();
        builder.h(false); //设置不重连
        // Every call fetches the default cache through HttpCacheUtil, which needs
        // AppContextUtils.init to have run.
        builder.c(HttpCacheUtil.getDefaultOkhttpCache());
        return builder.b();
    }

    /**
     * 设置网络时间超时.
     *
     * @param connectTimeout   连接超时 单位:毫秒
     * @param readTimeout      读取超时 单位:毫秒
     * @param writeTimeout     发送超时 单位:毫秒
     * @return  OkHttpClient instance, had setting RetryOnConnectionFailure and Cache and  ConnectTimeout,ReadTimeout,WriteTimeout
     */
    public static x getOkHttpClient(long connectTimeout, long readTimeout, long writeTimeout) {

        x.b builder = client.s();
        // All three timeouts are in milliseconds, e.g. 15000 for 15 seconds.
        builder.d(connectTimeout, TimeUnit.MILLISECONDS);
        builder.n(readTimeout, TimeUnit.MILLISECONDS);
        builder.q(writeTimeout, TimeUnit.MILLISECONDS);
        builder.h(false); //设置不重连
        builder.c(HttpCacheUtil.getDefaultOkhttpCache());
        return builder.b();
    }
}
