/*
 * Draws a share card for one badge level and sends it out as an image. The badge bean, year code
 * and semester arrive as intent extras. The screen fetches the share of students the user has
 * passed, fills in the badge and user details, and after layout turns the card view into a bitmap
 * for a share launched with request code 1001. When that request returns, the temporary image is
 * deleted, the share is reported to the server and the screen closes. External-storage read
 * permission must be granted before the image is shared.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBankBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.ShareIntentHelper;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BadgeShareActivity extends BaseActivity {
    private TextView tvProgress;

    private ImageView ivBadge;

    private TextView tvDesc;

    private TextView tvName;

    private TextView tvWatchCount;

    private TextView tvDoc;

    private ImageView ivAvatar;

    private TextView tvUserName;

    private RelativeLayout rlBadge;

    private LinearLayoutCompat llShare;

    private BadgeBean badge;

    private String yearCode;

    private int semester;

    /**
     * Fraction from the rank request, shown as a percentage; it stays 0 when the request fails or
     * is unsuccessful.
     */
    private double watchRate = 0.0;

    /**
     * Set just before sharing and used in onActivityResult to delete the same file from the share
     * cache folder.
     */
    private String shareFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_share);
        // Views are looked up before the extras are read, since renderAndShare writes into them.
        initViews();
        badge = (BadgeBean) getIntent().getSerializableExtra("badge_detail");
        yearCode = getIntent().getStringExtra("year_code");
        // Semester defaults to 1 when the extra is absent.
        semester = getIntent().getIntExtra("semester", 1);
        // Without a badge there is nothing to draw, so the screen closes without making a request.
        if (badge != null) {
            loadProgress();
        } else {
            finish();
        }
    }

    /**
     * Requests the rank for this badge type and semester; failure and success both continue to
     * renderAndShare, so the card is drawn and shared either way.
     */
    private void loadProgress() {
        Map<String, String> params = new HashMap<>();
        params.put("type", badge.getType());
        params.put("year_code", yearCode);
        params.put("semester", String.valueOf(semester));
        ApiClient.create(MasterApi.class)
                .getUserBadgeRank(params)
                        .enqueue(new Callback<BadgeBankBean>() {
                            @Override
                            public void onFailure(Call<BadgeBankBean> call, Throwable t) {
                                renderAndShare();
                            }

                            @Override
                            public void onResponse(Call<BadgeBankBean> call, Response<BadgeBankBean> response) {
                                if (response.isSuccessful()) {
                                    watchRate = response.body().getData();
                                }
                                renderAndShare();
                            }
                        });
    }

    private void renderAndShare() {
        // movePointRight(2) turns the fraction into a percentage through BigDecimal; for example,
        // 0.853 becomes 85.3.
        tvProgress.setText("已超过" + BigDecimal.valueOf(watchRate).movePointRight(2).doubleValue() + "%的学生");
        tvDesc.setText("LV." + badge.getLevel());
        tvName.setText(badge.getName());
        tvWatchCount.setText(badge.getConditionDescribe());
        tvDoc.setText(badge.getDoc());
        tvUserName.setText(AppPreferences.getInstance().getRealName());
        // The icon is a local resource chosen by type, level and whether the user holds the badge,
        // so an empty URL is passed.
        com.wutong.imagesharelib.ImageLoader.getInstance().loadImage(context2, "", BadgeUtils.getBadgeIconResId(
                context2,
                badge.getType(),
                badge.getLevel(),
                badge.getUserObtainBadge() != null), ivBadge);
        String headImgUrl = AppPreferences.getInstance().getHeadImg();
        // The default avatar passed to the loader depends on the stored sex value.
        int defaultIcon = "\u5973".equals(AppPreferences.getInstance().getSex()) ?
                R.mipmap.icon_head_portrait_woman : R.mipmap.icon_head_portrait_man;
        String url = UrlUtils2.getFullUrl(headImgUrl);
        com.wutong.imagesharelib.ImageLoader.getInstance().loadImage(context2, url, defaultIcon, ivAvatar);
        ViewTreeObserver vto = rlBadge.getViewTreeObserver();
        // Share the card once it has been laid out
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire many times, so the listener removes itself first and the
                // capture and share happen once.
                rlBadge.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The timestamp makes each share file name distinct.
                shareFileName = "share_" + System.currentTimeMillis() + ".png";
                try {
                    // When reading storage is not yet granted, a reason dialog is shown before the
                    // system request; a refusal shows a toast and closes the screen.
                    if (!PermissionX.isGranted(activity2, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder request =
                                PermissionX.init((FragmentActivity) activity2).permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        request.explainReasonBeforeRequest();
                        request.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "好双师需要您授权开启以下权限", "我知道了"));
                        request.request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                ShareIntentHelper.shareImage(BadgeShareActivity.this, UriPathUtils.createBitmapFromView(llShare), shareFileName, 1001);
                            } else {
                                ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                                finish();
                            }
                        });
                    } else {
                        ShareIntentHelper.shareImage(BadgeShareActivity.this, UriPathUtils.createBitmapFromView(llShare), shareFileName, 1001);
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    private void initViews() {
        ActivityHelper.configure(this);
        rlBadge = findViewById(R.id.rl_badge);
        tvProgress = findViewById(R.id.tv_badge_progress);
        ivBadge = findViewById(R.id.iv_badge);
        tvDesc = findViewById(R.id.tv_badge_desc);
        tvName = findViewById(R.id.tv_badge_name);
        tvWatchCount = findViewById(R.id.tv_watch_count);
        tvDoc = findViewById(R.id.tv_badge_doc);
        LinearLayoutCompat llLine = findViewById(R.id.ll_line);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUserName = findViewById(R.id.tv_name);
        ImageView ivQrCode = findViewById(R.id.iv_qr_code);
        llShare = findViewById(R.id.ll_share);
    }

    /**
     * Tells the server this badge type was shared; the reply is not used, and nothing is sent when
     * the badge or its type is missing.
     */
    private void reportShare() {
        if (badge == null || TextUtils.isEmpty(badge.getType())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("badge_type", badge.getType());
        ApiClient.create(MasterApi.class)
                .shareBadge(params)
                        .enqueue(new Callback<BaseResult>() {
                            @Override
                            public void onFailure(Call<BaseResult> call, Throwable t) {
                            }

                            @Override
                            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                            }
                        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the share request, so whatever the result code, the temporary image under
        // cache/share is deleted, the share is reported and the screen closes.
        if (requestCode == 1001) {
            FileUtils.deleteFolder(FileUtils.getDirPath("cache/share") + shareFileName, true);
            reportShare();
            finish();
        }
    }
}
