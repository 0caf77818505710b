/*
 * Builds explicit intents for a class and copies the extras when they are given. A plain start
 * from a context that is not an activity adds NEW_TASK, while a start for a result needs an
 * activity.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Starts an activity by class, with optional extras and request code. */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start into, so a new task is
            // requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz, null);
    }

    public static void startActivityForResult(Activity activity, Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The request code comes back in the calling activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
