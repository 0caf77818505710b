/*
 * Builds the profile page and routes taps on its five entry rows to other screens. Each row uses
 * this fragment as its click listener, and onClick picks the destination from the clicked view's
 * id.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyCoachActivity;

/**
 * “我的”页：个人信息、我的徽章、辅导记录、课程预约和设置的入口
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        root.findViewById(R.id.rl_person_detail).setOnClickListener(this);
        root.findViewById(R.id.rl_badge).setOnClickListener(this);
        root.findViewById(R.id.rl_coach_history).setOnClickListener(this);
        root.findViewById(R.id.rl_course_apply).setOnClickListener(this);
        root.findViewById(R.id.rl_setting).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the five rows were given this listener, so no other view reaches this method. The
        // default branch does nothing.
        switch (v.getId()) {
            case R.id.rl_person_detail:
                startActivity(new Intent(getActivity(), PersonDetailActivity.class));
                break;
            case R.id.rl_badge:
                // The badge entry opens through ActivityLauncher, while the other entries start
                // their activity directly.
                ActivityLauncher.openBadgeList(getActivity());
                break;
            case R.id.rl_coach_history:
                // false asks for the full coaching history, not only the records waiting for
                // evaluation.
                MyCoachActivity.start(getActivity(), false);
                break;
            case R.id.rl_course_apply:
                startActivity(new Intent(getActivity(), CourseApply2Activity.class));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }
}
