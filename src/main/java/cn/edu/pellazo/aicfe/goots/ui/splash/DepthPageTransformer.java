package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 引导页切换动画: the page that leaves sinks into depth (it grows up to maxScale), pages fade down to
 * minAlpha as they move off, and each page keeps its own background colour.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private final float maxScale;
    private final float minAlpha;
    private final SparseArray<int[]> pageColors;

    public DepthPageTransformer(float maxScale, float minAlpha, SparseArray<int[]> pageColors) {
        this.maxScale = maxScale;
        this.minAlpha = minAlpha;
        this.pageColors = pageColors;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(minAlpha);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }
        float offset = Math.abs(position);
        page.setAlpha(1f - (1f - minAlpha) * offset);
        if (position < 0) {
            float scale = 1f + (maxScale - 1f) * offset;
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
        int[] colors = pageColors.get(page.getId());
        if (colors != null) {
            page.setBackgroundColor(colors[0]);
        }
    }
}
