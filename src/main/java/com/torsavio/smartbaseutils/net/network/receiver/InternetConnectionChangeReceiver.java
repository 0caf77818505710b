/*
 * Turns a custom internet-state broadcast into a Wi-Fi status. onReceive reads the boolean extra,
 * which is false when missing, and onInternetStateChanged maps it to has-internet or
 * has-no-internet. The status is stored and posted only when it differs from the shared value and
 * the active network is Wi-Fi.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

public final class InternetConnectionChangeReceiver extends BaseBroadcastReceiver {

    private boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void onInternetStateChanged(boolean hasInternet, Context context) {
        ConnectivityStatus newStatus;
        if (hasInternet) {
            newStatus = ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET;
        } else {
            newStatus = ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
        }

        // A repeated broadcast with the same result stops here, so each change is posted once.
        if (isStatus(newStatus)) {
            return;
        }

        // A null context skips the Wi-Fi check, and the status is updated without it.
        if (context != null && !isWifiConnected(context)) {
            return;
        }

        updateStatus(newStatus);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (intent.getAction().equals("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")) {
            boolean hasInternet = intent.getBooleanExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", false);
            onInternetStateChanged(hasInternet, context);
        }
    }
}
