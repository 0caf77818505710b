/*
 * Hands out the four URL builders, each bound to one service name: Down and Static take a
 * width-based size, while DownOriginal and StaticOriginal always send size 0.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

/**
 * CSClient 的实现，Dentry与Path 携带可以支持缩略图与 原图
 */
public class ClientImageUrl {

    public static DownOriginal downOriginUrl(String serviceName) {
        return new DownOriginal(serviceName);
    }

    public static Down downUrl(String serviceName) {
        return new Down(serviceName);
    }

    public static StaticOriginal staticOriginUrl(String serviceName) {
        return new StaticOriginal(serviceName);
    }

    public static Static staticUrl(String serviceName) {
        return new Static(serviceName);
    }
}
