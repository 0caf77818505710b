/*
 * Final class built from a Context; its constructor stores nothing.
 */
package com.torsavio.smartbaseutils.net.listener.wifi;

import android.content.Context;

public final class WifiScanner {

    public WifiScanner(Context context) {
    }
}
