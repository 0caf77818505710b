package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.view.View;

/** Status bar padding of a toolbar for the callers that name this class; the work is ViewUtils2's. */
public class ToolbarUtils {

    public static void initToolbar(Activity activity, View root, int id) {
        ViewUtils2.setupToolbar(activity, root, id);
    }
}
