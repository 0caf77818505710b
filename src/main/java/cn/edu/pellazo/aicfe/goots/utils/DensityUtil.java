package cn.edu.pellazo.aicfe.goots.utils;

/** dp to px for the callers that name this class; the conversion is DensityUtils'. */
public class DensityUtil {

    public static int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
