/*
 * Gives every tab view of a TabLayout an equal-weight width plus dp margins on both sides. The
 * work is posted, so it runs only after the tabs are attached.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

/** Margins (in dp) on each side of every tab of a TabLayout, which narrows its indicator. */
public class TabLayoutUtils {

    public static void setIndicatorMargin(final TabLayout tabLayout, final int leftDp, final int rightDp) {
        // Posting defers the loop until the view's message queue reaches it, so tabs added in the
        // same pass are already children of the strip.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getChildCount() == 0) {
                    return;
                }
                // The first child is taken as the strip that holds one view per tab.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    // Width 0 with weight 1 gives every tab an equal share of the strip. New
                    // params replace the old ones, so any earlier margins are dropped.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = DensityUtils.dp2px(leftDp);
                    params.rightMargin = DensityUtils.dp2px(rightDp);
                    tab.setLayoutParams(params);
                    tab.invalidate();
                }
            }
        });
    }
}
