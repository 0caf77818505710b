package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * Screen size, status bar height, and the top padding that keeps a title bar below the status bar
 * when the content is laid out under it (ActivityHelper.configure). Each setup method pads the
 * view with the given id, found in the given root view or in the activity, once.
 */
public class ViewUtils2 {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds the status bar height to the top padding of view, once. */
    public static void padStatusBar(Context context, View view) {
        if (view == null || Boolean.TRUE.equals(view.getTag(R.id.tag_status_bar_padded))) {
            return;
        }
        view.setTag(R.id.tag_status_bar_padded, Boolean.TRUE);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static void pad(Activity activity, View root, int id) {
        if (activity == null) {
            return;
        }
        padStatusBar(activity, root != null ? root.findViewById(id) : activity.findViewById(id));
    }

    public static void setupStatusBar(Activity activity, int id) {
        pad(activity, null, id);
    }

    public static void setupToolbar(Activity activity, View root, int id) {
        pad(activity, root, id);
    }
}
