/*
 * Sends Handler messages only while the activity is non-null and not finishing and the handler is
 * non-null. Removal needs only a handler, so pending messages can still be cleared while the
 * activity is closing.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.os.Handler;

/** Handler messages that are only sent while the activity is alive. */
public class MessageTimer {

    private static boolean alive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static void sendMessage(Activity activity, Handler handler, int what) {
        if (alive(activity) && handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessageDelayed(Activity activity, Handler handler, int what, long delayMs) {
        if (alive(activity) && handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    public static void removeMessage(Activity activity, Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }
}
