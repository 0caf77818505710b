/*
 * Shows one tutoring-claim record and lets the user delete or cancel it. onCreate reads a
 * serialized bean from the launching intent. Only when that bean has a positive id does it fetch
 * the full record; the success and failure callbacks both end in updateViews. updateViews draws
 * the status, buttons, images, teacher line and time periods from the claimBean field. Delete and
 * cancel each open a reused confirmation dialog. Its confirm button posts the bean's id, and on an
 * HTTP success the screen sets RESULT_OK and finishes. claimBean is the state every handler reads,
 * and the two list fields are filled in place for their adapters.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.TimePeriodEntityBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 辅导认领详情
 */
public class CoachClaimDetailActivity extends BaseActivity {

    private TextView statusView;

    private TextView cancelCoachView;
    private TextView deleteCoachView;
    private TextView startCoachView;

    private TextView createTimeView;
    private TextView contentView;

    private RecyclerView imageRecyclerView;
    private TextView teacherInfoView;
    private LinearLayout coachTimeLayout;
    private TextView coachTimeView;
    private RecyclerView claimTimeRecyclerView;

    private ImageGridAdapter imageAdapter;
    private ClaimTimeAdapter timeAdapter;

    /**
     * Handed to the image adapter in initViews and later cleared and refilled in place, followed
     * by notifyDataSetChanged, rather than being reassigned.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Handed to the time adapter and refilled in place by updateViews whenever the record carries
     * a period list.
     */
    private List<TimePeriodEntityBean> timePeriods = new ArrayList<>();

    /**
     * Starts as the intent extra and is replaced only by a successful, non-null detail response;
     * every click handler reads the current value.
     */
    private CoachClaimBean claimBean;

    /**
     * Both dialogs are created on first use and kept for the life of the screen.
     */
    private Dialog deleteDialog;
    private Dialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_claim_detail);
        initViews();
        // If the extra is missing or its id is zero or negative, no request is made and
        // updateViews never runs, so only a toast appears over the unfilled layout.
        claimBean = (CoachClaimBean) getIntent().getSerializableExtra("coach_claim_bean");
        if (claimBean != null && claimBean.getId() > 0) {
            loadClaimDetail();
        } else {
            ToastUtils.show("无法获取到当前辅导问题信息，请退出重试。");
        }
    }

    private void initViews() {
        setTitleText("问题详情");
        statusView = findViewById(R.id.tv_status);

        cancelCoachView = findViewById(R.id.tv_cancel_coach);
        deleteCoachView = findViewById(R.id.tv_delete_coach);
        createTimeView = findViewById(R.id.tv_create_time);
        contentView = findViewById(R.id.tv_content);
        imageRecyclerView = findViewById(R.id.rv_image);
        teacherInfoView = findViewById(R.id.tv_teacher_info);
        coachTimeLayout = findViewById(R.id.ll_coach_time);
        coachTimeView = findViewById(R.id.tv_coach_time);
        claimTimeRecyclerView = findViewById(R.id.rv_claim_time);
        startCoachView = findViewById(R.id.tv_start_coach);

        imageAdapter = new ImageGridAdapter(context, imageUrls);
        // Not editable, so the delete and add callbacks below are left empty and only image taps
        // matter.
        imageAdapter.setEditable(false);
        imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Passes a fresh list of the current URLs with the tapped index, e.g. tapping the
                // second thumbnail of three opens the viewer at position 1.
                ImageViewbigActivity.startWithDocuments(activity, new ArrayList<>(imageUrls), position);
            }

            @Override
            public void onDeleteClick(int position) {

            }

            @Override
            public void onAddClick(int position) {

            }
        });
        // Thumbnails sit in a five-column grid, so six images wrap onto a second row.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        imageRecyclerView.setAdapter(imageAdapter);

        claimTimeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        timeAdapter = new ClaimTimeAdapter(context, timePeriods);
        claimTimeRecyclerView.setAdapter(timeAdapter);

    }

    /**
     * 加载认领详情信息
     */
    private void loadClaimDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", claimBean.getId());
        ApiClient.create(CoachClaimApi.class).getDetail(params)
                .enqueue(new Callback<CoachClaimBean>() {
                    @Override
                    public void onFailure(Call<CoachClaimBean> call, Throwable t) {
                        LogUtils.e("CoachClaimDetailActivity", "getCoachClaimRecordDetail onFailure");
                        // On a network failure the screen still renders, using the bean that came
                        // with the intent.
                        updateViews();
                    }

                    @Override
                    public void onResponse(Call<CoachClaimBean> call, Response<CoachClaimBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // A non-2xx or empty response keeps the earlier bean, and updateViews
                            // below still draws it.
                            claimBean = response.body();
                        }
                        updateViews();
                    }
                });
    }

    /**
     * 取消辅导认领
     */
    private void cancelClaim(View view) {
        // showLoading is paired with dismissLoading in both callbacks, so the loading state ends
        // on success, error status and failure alike.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", claimBean.getId());
        ApiClient.create(CoachClaimApi.class).cancel(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissLoading();
                        ToastUtils.show("取消失败，请稍后重试。");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();
                        if (response.isSuccessful()) {
                            // RESULT_OK tells the launching screen that the record changed before
                            // this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // A non-2xx response keeps the screen open so the user can retry.
                            ToastUtils.show("取消错误，请稍后重试。");
                        }
                    }
                });
    }

    /**
     * 删除辅导认领
     */
    private void deleteClaim(View view) {
        // Same flow as cancelClaim but against the delete endpoint, with its own messages.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("id", claimBean.getId());
        ApiClient.create(CoachClaimApi.class).delete(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Failure dismisses the loading state and shows a message, and the screen stays open.
                        dismissLoading();
                        ToastUtils.show("删除失败，请稍后重试。");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();
                        if (response.isSuccessful()) {
                            // As with cancel, RESULT_OK is set before finish so the caller sees
                            // the change.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show("删除错误，请稍后重试。");
                        }
                    }
                });
    }

    private void onDeleteClick(View v) {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. Its confirm button calls deleteClaim, which reads
        // claimBean at click time, so a refreshed bean is still used.
        if (deleteDialog == null) {
            // The listener fires for either dialog button; only the confirm id starts the delete,
            // so the other button just closes the dialog.
            deleteDialog = DialogUtils.showTwoButtonDialog(context, "是否确认删除？", view -> {
                if (view.getId() == R.id.confirm) {
                    deleteClaim(view);
                }
            });
        }

        // Guards against a second show call while the dialog is already on screen, e.g. after a
        // double tap.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private void onCancelClick(View v) {
        showCancelDialog();
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            // The dialog is built once and reused, like the delete dialog; its confirm button calls
            // cancelClaim, which reads claimBean when it runs.
            cancelDialog = DialogUtils.showTwoButtonDialog(context, "已有教师在准备辅导，是否仍要取消辅导？", view -> {
                if (view.getId() == R.id.confirm) {
                    cancelClaim(view);
                }
            });
        }

        // Same guard as the delete dialog against showing twice.
        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }


    private void onTeacherClick(View view) {
        // Returns silently when there is no record or no assigned teacher, so the button does
        // nothing.
        if (claimBean == null || claimBean.getTeacher() == null) {
            return;
        }
        TeacherInfoActivity.start(activity, claimBean.getTeacher().getId());
    }

    /**
     * 加载布局数据
     */
    private void updateViews() {
        // Every optional control is hidden first and then shown per status, so a second call after
        // a refresh leaves no stale buttons visible. Listeners are rebound on each call.
        if (claimBean != null) {
            deleteCoachView.setVisibility(View.GONE);
            cancelCoachView.setVisibility(View.GONE);
            startCoachView.setVisibility(View.GONE);
            coachTimeLayout.setVisibility(View.GONE);
            coachTimeView.setVisibility(View.GONE);

            deleteCoachView.setOnClickListener(view -> onDeleteClick(view));
            cancelCoachView.setOnClickListener(view -> onCancelClick(view));
            startCoachView.setOnClickListener(view -> onTeacherClick(view));

            // 是否显示取消和删除辅导认领按钮
            if (claimBean.getStatus() == 1) {
                switch (claimBean.getIsClaimed()) {
                    case 0: // 待认领
                        statusView.setText("待认领");
                        //orange
                        statusView.setBackground(getResources().getDrawable(R.drawable.shape_radius6_ffa31a));
                        statusView.setTextColor(getResources().getColor(R.color.white));
                        deleteCoachView.setVisibility(View.VISIBLE);
                        timeAdapter.setUnclaimed(true);
                        break;
                    case 1: // 已认领
                        statusView.setText("已认领");
                        //green
                        statusView.setBackground(getResources().getDrawable(R.drawable.shape_radius6_3fd1ad));
                        statusView.setTextColor(getResources().getColor(R.color.white));
                        cancelCoachView.setVisibility(View.VISIBLE);
                        startCoachView.setVisibility(View.VISIBLE);
                        coachTimeLayout.setVisibility(View.VISIBLE);
                        coachTimeView.setVisibility(View.VISIBLE);
                        break;
                    case 2: // 已取消
                        statusView.setText("已取消");
                        //light gray
                        statusView.setBackground(getResources().getDrawable(R.drawable.shape_radius6_ddd));
                        statusView.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
            } else if (claimBean.getStatus() == 2) { // 已经辅导完成
                statusView.setText("已结束");
                //blue gray
                statusView.setBackground(getResources().getDrawable(R.drawable.shape_radius6_5d7092));
                statusView.setTextColor(getResources().getColor(R.color.white));
                coachTimeLayout.setVisibility(View.VISIBLE);
                coachTimeView.setVisibility(View.VISIBLE);
            } else {
                // 不展示该状态文字
                statusView.setText("");
                // Transparent text and background hide the label but keep its space in the layout.
                statusView.setBackgroundColor(getResources().getColor(R.color.transparent));
                statusView.setTextColor(getResources().getColor(R.color.transparent));
            }

            // createDate is formatted by TimeUtils with this pattern, prefixed by the label text.
            createTimeView.setText("发布时间：" + TimeUtils.format(claimBean.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
            contentView.setText(TextUtils.isEmpty(claimBean.getContent()) ? "" : claimBean.getContent());

            if (!TextUtils.isEmpty(claimBean.getPicUrl())) { // 图片
                // Clearing first keeps a second render, e.g. after the detail response, from
                // doubling the thumbnails.
                if (imageUrls.size() > 0) {
                    imageUrls.clear();
                }
                // A comma-joined value such as "a.jpg,b.jpg" becomes two entries; a value with no
                // comma is added whole.
                if (claimBean.getPicUrl().contains(",")) {
                    String[] urls = claimBean.getPicUrl().split(",");
                    imageUrls.addAll(Arrays.asList(urls));
                } else {
                    imageUrls.add(claimBean.getPicUrl());
                }
                imageRecyclerView.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();
            } else {
                imageRecyclerView.setVisibility(View.GONE);
            }

            if (claimBean.getTeacher() != null) { // 辅导教师
                GuideTeacherInfo guideTeacherInfo = claimBean.getTeacher();
                // The school name and then teacher_name, falling back to real_name, are each
                // followed by a space. School "S" with only real name "T" gives "S T ".
                StringBuilder teacherInfo = new StringBuilder("");
                if (!TextUtils.isEmpty(guideTeacherInfo.getSchool_name())) {
                    teacherInfo.append(guideTeacherInfo.getSchool_name());
                    teacherInfo.append(" ");
                }
                if (!TextUtils.isEmpty(guideTeacherInfo.getTeacher_name())) {
                    teacherInfo.append(guideTeacherInfo.getTeacher_name());
                    teacherInfo.append(" ");
                } else if (!TextUtils.isEmpty(guideTeacherInfo.getReal_name())) {
                    teacherInfo.append(guideTeacherInfo.getReal_name());
                    teacherInfo.append(" ");
                }

                teacherInfoView.setText(teacherInfo.toString());
                // When the record has no teacher, this view keeps its layout visibility and text.
                teacherInfoView.setVisibility(View.VISIBLE);

                // The subscribe date and start time are joined with a space; the row is only
                // visible for the statuses that show it above.
                StringBuilder coachTime = new StringBuilder("");
                if (!TextUtils.isEmpty(claimBean.getSubscribeDate())) {
                    coachTime.append(claimBean.getSubscribeDate());
                    coachTime.append(" ");
                }
                if (!TextUtils.isEmpty(claimBean.getStartTime())) {
                    coachTime.append(claimBean.getStartTime());
                }
                coachTimeView.setText(coachTime.toString());

            }

            // A null list leaves the previous periods in place, while an empty list clears them.
            if (claimBean.getTimePeriodEntityList() != null) {
                timePeriods.clear();
                timePeriods.addAll(claimBean.getTimePeriodEntityList());
                timeAdapter.notifyDataSetChanged();
            }

        }
    }
}
