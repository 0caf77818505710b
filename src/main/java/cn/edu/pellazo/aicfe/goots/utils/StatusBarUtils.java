package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;

/** Transparent status bar for the callers that name this class; the work is ActivityHelper.configure. */
public class StatusBarUtils {

    public static void setStatusBar(Activity activity) {
        ActivityHelper.configure(activity);
    }

    public static void setup(Activity activity) {
        ActivityHelper.configure(activity);
    }

    public static void initStatusBar(Activity activity) {
        ActivityHelper.configure(activity);
    }
}
