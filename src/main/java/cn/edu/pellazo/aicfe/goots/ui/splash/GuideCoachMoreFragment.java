/*
 * Last guide page. It builds the shared guide layout through the base class, then makes the start
 * button visible and routes its taps to a listener set by the host. The listener may be set before
 * or after the view is built, because it is read only when the button is tapped.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * 引导页三：最后一页的"立即体验"结束引导
 */
public class GuideCoachMoreFragment extends BaseGuideFragment {

    public interface ExperienceStartListener {
        void onStartExperience();
    }

    /**
     * Null until setExperienceStartListener is called; while it is null, taps on the start button
     * do nothing.
     */
    private ExperienceStartListener experienceStartListener;

    public void setExperienceStartListener(ExperienceStartListener listener) {
        this.experienceStartListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class sets the page id, background, title and text; the button lookup relies on
        // the shared layout containing tv_start_experience.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View start = root.findViewById(R.id.tv_start_experience);
        start.setVisibility(View.VISIBLE);
        start.setOnClickListener(v -> {
            if (experienceStartListener != null) {
                experienceStartListener.onStartExperience();
            }
        });
        return root;
    }

    @Override
    public int getPageId() {
        return R.id.guide_coach_more;
    }

    @Override
    public int[] getPageColors() {
        return new int[]{Color.parseColor("#FF8A3D"), Color.WHITE};
    }

    @Override
    protected int getTitleRes() {
        return R.string.guide_coach_more_title;
    }

    @Override
    protected int getContentRes() {
        return R.string.guide_coach_more_content;
    }
}
