/*
 * Shows the poster of one special. start passes the special id as an Intent extra. onCreate reads
 * the id, finds the poster view and requests the specials from the master API with that id. The
 * poster of the matching entry is then loaded into the view.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.wutong.imagesharelib.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 专题：按专题 id 取专题（v1/master/special），显示它的海报
 */
public class SlpSpecialActivity extends BaseActivity {

    private String specialId;
    private ImageView posterImage;

    public static void start(Activity activity, String specialId) {
        Intent intent = new Intent(activity, SlpSpecialActivity.class);
        intent.putExtra("special_id", specialId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slp_special);
        setTitleText(R.string.special_banner);
        // This is null if the activity was started without the extra; then no entry can match and
        // no poster is loaded.
        specialId = getIntent().getStringExtra("special_id");
        posterImage = findViewById(R.id.iv_poster);
        loadSpecial();
    }

    private void loadSpecial() {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("id", specialId);
        ApiClient.create(MasterApi.class).getSpecial(queryParam).enqueue(new Callback<SpecialResult>() {
            @Override
            public void onResponse(Call<SpecialResult> call, Response<SpecialResult> response) {
                // Error statuses and empty bodies leave the poster view untouched, and no message
                // is shown.
                if (!response.isSuccessful() || response.body() == null || response.body().getItems() == null) {
                    return;
                }
                for (SpecialBean special : response.body().getItems()) {
                    // The id is compared in its string form, so an id printing as 12 matches the
                    // extra "12" but not "012". The first match wins and the loop stops.
                    if (TextUtils.equals(String.valueOf(special.getId()), specialId)) {
                        ImageLoader.getInstance().loadImage(SlpSpecialActivity.this, special.getApp_poster_pic(), posterImage, R.mipmap.ic_course_1);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<SpecialResult> call, Throwable t) {
            }
        });
    }
}
