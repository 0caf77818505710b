/*
 * Converts between dp, sp and px with the system Resources' display metrics, so results follow the
 * device screen and font scale rather than any context override; getDensity is the only method
 * that reads the given context.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp, sp and px conversions on the display metrics of the system resources, so no context is
 * needed.
 */
public class DensityUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // applyDimension gives dp × density and the cast truncates, so 10.5px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int px2dp(float px) {
        // Adding 0.5 before the cast rounds to nearest, unlike dp2px: 31px at density 2.0 is 15.5,
        // plus 0.5 gives 16.
        return (int) (px / density() + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static float pxToSp(float px) {
        // scaledDensity includes the user's font scale, so the result changes with that setting.
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
}
