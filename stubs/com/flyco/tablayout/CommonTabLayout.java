// Stand-in for FlycoTabLayout's CommonTabLayout (no registry serves FlycoTabLayout): a row of tabs, each a title
// with an optional icon, that reports taps to an OnTabSelectListener. Called members only.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout {
    /**
     * These colours are fixed, whereas FlycoTabLayout reads its text colours from layout
     * attributes and setters.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");
    private static final int UNSELECTED_COLOR = Color.parseColor("#333333");
    private final List<CustomTabEntity> tabs = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;
    private float textSize;
    private float indicatorWidth;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setTabData(ArrayList<CustomTabEntity> data) {
        removeAllViews();
        tabs.clear();
        titles.clear();
        icons.clear();
        tabs.addAll(data);
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(HORIZONTAL);
            tab.setGravity(Gravity.CENTER);
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ImageView icon = new ImageView(getContext());
            if (tabs.get(i).getTabUnselectedIcon() != 0) {
                icon.setImageResource(tabs.get(i).getTabUnselectedIcon());
            } else {
                icon.setVisibility(GONE);
            }
            tab.addView(title);
            tab.addView(icon);
            tab.setOnClickListener(v -> onTabClicked(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            titles.add(title);
            icons.add(icon);
        }
        updateTabSelection();
    }

    private void onTabClicked(int position) {
        if (currentTab != position) {
            setCurrentTab(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        } else if (listener != null) {
            listener.onTabReselect(position);
        }
    }

    private void updateTabSelection() {
        for (int i = 0; i < titles.size(); i++) {
            // Only the title colour changes; FlycoTabLayout also swaps each icon to
            // getTabSelectedIcon on selection, a value this stub never reads.
            titles.get(i).setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        // The width is only stored and no indicator is drawn, unlike FlycoTabLayout, which draws
        // an indicator under the current tab.
        this.indicatorWidth = indicatorWidth;
    }

    public float getTextsize() {
        return textSize;
    }

    public ImageView getIconView(int tab) {
        return icons.get(tab);
    }

    public TextView getTitleView(int tab) {
        return titles.get(tab);
    }
}
