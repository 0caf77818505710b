/*
 * On each broadcast, asks WifiManager to start a scan and posts a new WifiScanner, built from the
 * receiving context, as an event.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.torsavio.smartbaseutils.net.listener.wifi.WifiScanner;

public final class WifiSignalStrengthChangeReceiver extends BaseBroadcastReceiver {

    private Context context;

    public void scanWifi() {
        postEvent(new WifiScanner(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so scanWifi, which takes no arguments, can build the scanner with this context.
        this.context = context;
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).startScan();
        scanWifi();
    }
}
