/*
 * Thin wrappers over android.util.Log: d and e log the message as given, d(Class) tags with the
 * class's simple name, and debug, error, errorAt and logEvent write under the tag "goots" a line
 * built by located, at debug, error, error and info level.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.util.Log;

/** Logcat lines under the tag "goots" unless a tag is given; located lines name class and function. */
public class LogUtils {

    private static final String TAG = "goots";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(Class<?> clazz, String message) {
        Log.d(clazz.getSimpleName(), message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String classname, String function, String message) {
        Log.d(TAG, located(classname, function, message));
    }

    public static void error(String classname, String function) {
        // The message is empty, so the logged line ends with "message: ".
        Log.e(TAG, located(classname, function, ""));
    }

    public static void errorAt(String classname, String function, String message) {
        Log.e(TAG, located(classname, function, message));
    }

    public static void logEvent(String classname, String function, String message) {
        Log.i(TAG, located(classname, function, message));
    }

    static String located(String classname, String function, String message) {
        // Example: located("Player", "play", "ok") gives "class=[Player] function=[play] message:
        // ok".
        return "class=[" + classname + "] function=[" + function + "] message: " + message;
    }
}
