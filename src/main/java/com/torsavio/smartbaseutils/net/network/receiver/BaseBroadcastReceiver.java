/*
 * Base for the connectivity receivers. updateStatus stores a status in the ConnectivityMonitor and
 * posts it as an event to a callback that logs it on the main thread. isStatus compares against
 * the stored value, so subclasses can skip updates that repeat it.
 */
package com.torsavio.smartbaseutils.net.network.receiver;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torsavio.smartbaseutils.net.listener.Callback;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;

/**
 * 抽象基础BroadcastReceiver来封装所有常用事件
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Each receiver gets a new monitor, but its status is static, so every receiver reads and
     * writes the same value.
     */
    protected ConnectivityMonitor monitor = new ConnectivityMonitor();
    private Handler handler = new Handler(Looper.getMainLooper());
    /** Nothing in the app listens for these events, so they are logged. */
    private Callback callback = new Callback() {
        @Override
        public void onEvent(Object event) {
            Log.d("NetworkEvents", String.valueOf(event));
        }
    };

    protected void updateStatus(ConnectivityStatus status) {
        monitor.setStatus(status);
        postEvent(status);
    }

    protected void postEvent(final Object event) {
        // On the main thread the callback runs at once. From any other thread it is posted to the
        // main looper and runs later, so events always reach the callback on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onEvent(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEvent(event);
                }
            });
        }
    }

    protected boolean isStatus(ConnectivityStatus status) {
        return monitor.getStatus() == status;
    }
}
