package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Short toasts on one shared Toast, so a new message replaces the one on screen (as ToastHelper
 * does). An int argument is a string resource id: the lesson loaders report their errors so.
 */
public class ToastUtils {

    private static Toast toast;

    private static void showText(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, String text) {
        showText(context, text);
    }

    public static void show(String text) {
        showText(Utils.getApp(), text);
    }

    public static void show(int resId) {
        Context context = Utils.getApp();
        showText(context, context.getString(resId));
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
