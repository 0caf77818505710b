package cn.edu.pellazo.aicfe.goots.utils;

import com.google.android.material.tabs.TabLayout;

/** Tab margins for the callers that name this class; the work is TabLayoutUtils'. */
public class ViewUtils {

    public static void setTabMargins(TabLayout tabLayout, int leftDp, int rightDp) {
        TabLayoutUtils.setIndicatorMargin(tabLayout, leftDp, rightDp);
    }
}
