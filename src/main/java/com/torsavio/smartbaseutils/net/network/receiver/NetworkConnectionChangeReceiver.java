/*
 * On each broadcast, reads the active network from ConnectivityManager, maps it to Wi-Fi, mobile
 * or offline, and stores and posts that status when it differs from the value shared by all
 * receivers.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavio.smartbaseutils.net.listener.Dispatcher;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

public final class NetworkConnectionChangeReceiver extends BaseBroadcastReceiver {

    private boolean wasConnected;
    private Dispatcher dispatcher;

    /**
     * Any other network type, and having no active network at all, both give OFFLINE.
     */
    private ConnectivityStatus getCurrentStatus(Context context) {
        ConnectivityManager connManager = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityStatus.WIFI_CONNECTED;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityStatus.MOBILE_CONNECTED;
            }
        }
        return ConnectivityStatus.OFFLINE;
    }

    public void onStatusChanged(ConnectivityStatus newStatus) {
        // An unchanged status does nothing. For example, two Wi-Fi broadcasts in a row both give
        // WIFI_CONNECTED, and only the first is posted.
        if (isStatus(newStatus)) {
            return;
        }

        boolean isConnected = newStatus == ConnectivityStatus.WIFI_CONNECTED;

        if (wasConnected && isConnected) {
            dispatcher.dispatch();
            throw null;
        }
        updateStatus(newStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are not read; the status comes only from ConnectivityManager's
        // current view.
        ConnectivityStatus newStatus = getCurrentStatus(context);
        onStatusChanged(newStatus);
    }
}
