/*
 * First guide page: gives the base guide page its id, a background colour with white text, and its
 * title and body strings; the id also keys its colours for the page transformer.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.graphics.Color;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * 引导页一：名师推荐
 */
public class GuideRecommendFragment extends BaseGuideFragment {
    @Override
    public int getPageId() {
        return R.id.guide_recommend;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{Color.parseColor("#3F8CFF"), Color.WHITE};
    }

    @Override
    protected int getTitleRes() {
        return R.string.guide_recommend_title;
    }

    @Override
    protected int getContentRes() {
        return R.string.guide_recommend_content;
    }
}
