/*
 * Hands out NetworkClientOkImpl instances through one process-wide manager, creating each client
 * lazily and caching it for reuse.
 */
package com.nd.android.smartcan.network;

import java.util.HashMap;
import java.util.Map;

/**
 * 按证书信息复用网络客户端：没有扩展信息的请求共用一个默认客户端
 */
public final class NetworkClientManager {

    private static final NetworkClientManager INSTANCE = new NetworkClientManager();

    private NetworkClientOkImpl mDefaultClient;
    private final Map<HttpExtendInfo, NetworkClientOkImpl> mClients = new HashMap<HttpExtendInfo, NetworkClientOkImpl>();

    private NetworkClientManager() {
    }

    public static NetworkClientManager instance() {
        return INSTANCE;
    }

    public synchronized NetworkClientOkImpl getNetworkClient(HttpExtendInfo extendInfo) {
        // Info without an SSL socket factory is treated like no info at all and gets the shared
        // default client.
        if (extendInfo == null || extendInfo.getSslSocketFactory() == null) {
            if (mDefaultClient == null) {
                mDefaultClient = new NetworkClientOkImpl();
            }
            return mDefaultClient;
        }
        // Clients are keyed by HttpExtendInfo in a HashMap, so two infos share a client only if
        // they are equal by its equals and hashCode; each new key creates and keeps one more
        // client.
        NetworkClientOkImpl client = mClients.get(extendInfo);
        if (client == null) {
            client = new NetworkClientOkImpl(extendInfo.getSslSocketFactory(), extendInfo.getHostnameVerifier());
            mClients.put(extendInfo, client);
        }
        return client;
    }
}
