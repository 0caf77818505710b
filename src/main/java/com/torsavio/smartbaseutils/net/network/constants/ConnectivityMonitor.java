package com.torsavio.smartbaseutils.net.network.constants;

/**
 * 注意：ConnectivityMonitor类跟踪互联网连接状态的网络事件
 */
public final class ConnectivityMonitor {

    /**
     * Receivers compare against this status to drop repeated changes.
     */
    public ConnectivityStatus getStatus() {
        throw null;
    }

    public void setStatus(ConnectivityStatus status) {
        throw null;
    }
}
