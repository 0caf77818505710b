/*
 * A ClientResource that reports it uses no network interceptor; everything else is inherited from
 * ClientResource.
 */
package com.nd.smartcan.core.restful;

/**
 * 只走一遍 ClientResource 的拦截器以得到请求头与跟踪信息，不发送请求（供 MafInterceptor 用）
 */
public class ClientResourceSimulate extends ClientResource {

    public ClientResourceSimulate(String resourceUri) {
        super(resourceUri);
    }

    @Override
    public boolean isUseNetworkInterceptor() {
        return false;
    }
}
