package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Activity starts for the callers that name this class; the work is ActivityUtils'. */
public class IntentUtils {

    public static void startActivity(Context context, Class<?> clazz) {
        ActivityUtils.startActivity(context, clazz);
    }

    public static void startForResult(Activity activity, Class<?> clazz, Bundle extras, int requestCode) {
        ActivityUtils.startActivityForResult(activity, clazz, extras, requestCode);
    }
}
