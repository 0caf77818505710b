/*
 * Single-instance helper for user feedback. pushNotification builds a notification from string
 * resource ids and an Intent that opens an activity. It posts under one fixed id, so each new
 * notification replaces the last and cancelNotification removes it; below Honeycomb it shows the
 * message as a toast instead. showMessage posts to the main looper and reuses one Toast, updating
 * its text and duration, so rapid messages replace each other instead of queuing.
 */
package com.torsavio.smartbaseutils.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Feedback through Toast and notification
 */

public enum RemindUtils {

    instance;

    /**
     * Fixed id used by every push and cancel, so this helper shows at most one notification at a
     * time.
     */
    private static final int NOTIFICATION_FLAG = 1;
    private static final String TAG = "RemindUtils";

    private Handler handler;
    private Toast toast;
    /**
     * Guards the shared toast field inside the posted runnables.
     */
    private Object synObj;
    /**
     * Captured once at construction and used to decide whether a reused toast is cancelled first.
     */
    private int sysVersion;

    RemindUtils() {
        // Bound to the main looper so toasts can be requested from any thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.toast = null;
        this.synObj = new Object();
        this.sysVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Tapping the notification opens the given activity class.
     */
    public void pushNotification(Context context, int icon, int label, int msg, int tickerText, Class<?> intentClass) {
        pushNotification(context, icon, label, msg, tickerText, new Intent(context, intentClass));
    }

    /**
     * Uses an implicit Intent with the given action, and the system resolves the activity that
     * receives it.
     */
    public void pushNotification(Context context, int icon, int label, int msg, int tickerText, String intentAction) {
        pushNotification(context, icon, label, msg, tickerText, new Intent(intentAction));
    }

    private void pushNotification(Context context, int icon, int label, int msg, int tickerText, Intent intent) {
        // Resource ids must be positive. A zero or negative id, or a null context or intent, logs
        // a warning and pushes nothing.
        if (context == null || icon <= 0 || tickerText <= 0 || msg <= 0 || label <= 0 || intent == null) {
            Log.w(TAG, "pushNotification fail");
            return;
        }
        NotificationManager mNM = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(icon).setTicker(context.getResources().getString(tickerText))
                    .setContentTitle(context.getResources().getString(label))
                    .setContentText(context.getResources().getString(msg))
                    .setContentIntent(contentIntent).setNumber(1);
            Notification notification = builder.build();
            // Vibration pattern in milliseconds: no delay, then vibrate 100, pause 200, vibrate
            // 300.
            notification.vibrate = new long[] { 0, 100, 200, 300 };
            // Removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify(NOTIFICATION_FLAG, notification);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(icon).setTicker(context.getResources().getString(tickerText))
                    .setContentTitle(context.getResources().getString(label))
                    .setContentText(context.getResources().getString(msg))
                    .setContentIntent(contentIntent).setNumber(1);
            // Same notification as the branch above, built with the builder's older
            // getNotification method.
            Notification notification = builder.getNotification();
            notification.vibrate = new long[] { 0, 100, 200, 300 };
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify(NOTIFICATION_FLAG, notification);
        } else {
            // Notification.Builder requires Honeycomb, so older platforms only show the message
            // text as a long toast.
            this.showMessage(context, msg);
        }
    }

    public void cancelNotification(Context context) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mNM.cancel(NOTIFICATION_FLAG);
    }

    public void showMessage(final Context context, final int msg) {
        Context tempContext = context;
        if (tempContext instanceof Activity) {
            tempContext = tempContext.getApplicationContext();
        }
        // Resource ids are resolved through the application context and shown for LENGTH_LONG; the
        // String overload uses LENGTH_SHORT.
        this.showMessage(tempContext,
                tempContext.getApplicationContext().getResources().getString(msg), Toast.LENGTH_LONG);
    }

    public void showMessage(final Context context, final String msg) {
        this.showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public void showMessage(final Context context, final String msg, final int duration) {
        // A null message shows nothing and posts nothing.
        if (msg == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        // On Ice Cream Sandwich and lower, the current toast is cancelled before
                        // reuse; later versions reuse it without cancelling.
                        if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            toast.cancel();
                        }
                        toast.setText(msg);
                        toast.setDuration(duration);
                    } else {
			// The application context is used so the toast kept in this long-lived singleton does
			// not hold an Activity.
			Context barContext = context;
			if (barContext instanceof Activity) {
			    barContext = barContext.getApplicationContext();
			}
                        toast = Toast.makeText(barContext, msg, duration);
                    }
                    toast.show();
                }
            }
        });
    }

    public void destory() {
        // Drops toasts still waiting in the main-thread queue; a toast already shown and the
        // cached Toast object stay.
        handler.removeCallbacksAndMessages(null);
    }
}
