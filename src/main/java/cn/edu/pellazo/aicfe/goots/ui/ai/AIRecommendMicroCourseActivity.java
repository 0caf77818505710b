/*
 * Shows a page that holds a single SearchMicroCourseFragment, built from the four strings given to
 * start, and passes activity results on to that fragment. Each string is read back under the same
 * key it was stored with and handed on as it is, null included.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchMicroCourseFragment;

/**
 * 知识点推荐微课：知识图谱或 AI 搜索选中的知识点、能力与等级，交给 SearchMicroCourseFragment 显示推荐的微课
 */
public class AIRecommendMicroCourseActivity extends BaseActivity {

    public static void start(Activity activity, String knowledgeCode, String ability, String abilityLevel, String keyword) {
        Intent intent = new Intent(activity, AIRecommendMicroCourseActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("knowledge_code", knowledgeCode);
        intent.putExtra("ability", ability);
        intent.putExtra("ability_level", abilityLevel);
        intent.putExtra("keyword", keyword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_recommend_micro_course);
        initTitleBar();
        setTitleText(R.string.ai_recommend_title);
        // After recreation the fragment manager restores the existing fragment, so adding one only
        // on first creation keeps fl_container from getting a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            SearchMicroCourseFragment fragment = SearchMicroCourseFragment.createForAbility(
                    intent.getStringExtra("knowledge_code"), intent.getStringExtra("ability"),
                    intent.getStringExtra("ability_level"), intent.getStringExtra("keyword"));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 微课详情由本页打开，看完后选的难度交给推荐的 fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
