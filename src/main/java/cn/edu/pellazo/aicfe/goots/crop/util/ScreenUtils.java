package cn.edu.pellazo.aicfe.goots.crop.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Display metrics, and whether the device is a tablet (large screen layout or bigger). */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
