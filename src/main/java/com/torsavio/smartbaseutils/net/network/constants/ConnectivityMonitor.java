package com.torsavio.smartbaseutils.net.network.constants;

/**
 * 注意：ConnectivityMonitor类跟踪互联网连接状态的网络事件
 */
public final class ConnectivityMonitor {

    /** Shared by every receiver instance, since the system makes a new receiver for each broadcast. */
    private static volatile ConnectivityStatus sStatus = ConnectivityStatus.UNKNOWN;

    /**
     * Receivers compare against this status to drop repeated changes.
     */
    public ConnectivityStatus getStatus() {
        return sStatus;
    }

    public void setStatus(ConnectivityStatus status) {
        sStatus = status;
    }
}
