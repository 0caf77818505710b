package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Screen width and status bar padding for the callers that name this class; the work is ViewUtils2's. */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return ViewUtils2.getScreenWidth(context);
    }

    public static void fitStatusBar(Activity activity, int id) {
        ViewUtils2.setupStatusBar(activity, id);
    }

    public static void setStatusBarPadding(Activity activity, View root, int id) {
        ViewUtils2.setupToolbar(activity, root, id);
    }
}
