/*
 * Second guide page: supplies the page id, a background colour with white text, and the title and
 * body strings that the base guide page lays out.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.graphics.Color;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * 引导页二：一对一辅导
 */
public class GuideCoachFragment extends BaseGuideFragment {
    @Override
    public int getPageId() {
        return R.id.guide_coach;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{Color.parseColor("#22B07D"), Color.WHITE};
    }

    @Override
    protected int getTitleRes() {
        return R.string.guide_coach_title;
    }

    @Override
    protected int getContentRes() {
        return R.string.guide_coach_content;
    }
}
