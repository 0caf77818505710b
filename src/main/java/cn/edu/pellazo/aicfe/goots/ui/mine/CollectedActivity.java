/*
 * Hosts the FAQ favorites list on a titled screen. launch starts it with an int type extra.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FAQFavoriteFragment;

/**
 * 我的收藏：type 2 为答疑收藏，页面内容是 FAQFavoriteFragment
 */
public class CollectedActivity extends BaseActivity {

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, CollectedActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected);
        setTitleText("答疑收藏");
        // After recreation the fragment manager restores the fragment by itself. Adding it only on
        // a first start therefore avoids stacking a second copy in fl_collected.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_collected, FAQFavoriteFragment.newInstance())
                    .commit();
        }
    }
}
