/*
 * Names the network states, each with a readable text that toString() returns in place of the
 * constant name.
 */
package com.torsavio.smartbaseutils.net.network.constants;

/**
 * 网络连接状态
 */
public enum ConnectivityStatus {
    UNKNOWN("unknown"),
    WIFI_CONNECTED("connected to WiFi"),
    WIFI_CONNECTED_HAS_INTERNET("connected to WiFi (Internet available)"),
    WIFI_CONNECTED_HAS_NO_INTERNET("connected to WiFi (Internet not available)"),
    MOBILE_CONNECTED("connected to mobile network"),
    OFFLINE("offline");

    private final String description;

    ConnectivityStatus(String description) {
        this.description = description;
    }

    /**
     * Logging therefore shows text such as "offline", while name() and valueOf() still work with
     * the constant names.
     */
    @Override
    public String toString() {
        return description;
    }
}
