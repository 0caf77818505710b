/*
 * Holds one process-wide switch for the network address converter, off by default. The field is
 * volatile, so a change made on one thread is seen by reads on other threads.
 */
package com.nd.smartcan.core.restful;

/**
 * ClientResource 的全局选项
 */
public final class ClientResourceOption {

    private static volatile boolean sNetworkConverterEnabled = false;

    private ClientResourceOption() {
    }

    /** 是否启用地址转换（DNS 优化） */
    public static void enableNetworkConverter(boolean enable) {
        sNetworkConverterEnabled = enable;
    }

    public static boolean isNetworkConverterEnabled() {
        return sNetworkConverterEnabled;
    }
}
