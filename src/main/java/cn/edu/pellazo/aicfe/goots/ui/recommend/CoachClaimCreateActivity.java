/*
 * Builds a screen where the user picks a subject, writes a description of 5 to 500 characters,
 * attaches up to five gallery images and chooses up to three class time periods, then submits a
 * claim. Available dates come from the server into claimTimes. Tapping a date fills timePeriods
 * with that date's periods, and tapping a period appends an entry with a computed end time to
 * selectedPeriods. Submitting uploads the images one at a time, each success posting message 1002
 * to the handler to start the next upload, and then validates the form and posts the record. The
 * lists are handed to their adapters by reference, so every change to a list is followed by a
 * notify call.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimTimeBean;
import cn.edu.pellazo.aicfe.goots.bean.TimePeriodBean;
import cn.edu.pellazo.aicfe.goots.bean.TimePeriodEntityBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.listener.RequestCallback;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsUploader;
import cn.edu.pellazo.aicfe.goots.ui.coach.ImageGridAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.TextItemAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.CryptoUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on BaseActivity for the context and activity references, the leftImage view, the title
 * helpers and showLoading/dismissLoading, which bracket the whole submit chain.
 */
public class CoachClaimCreateActivity extends BaseActivity {

    private TextView subjectText;
    private LinearLayout subjectLayout;
    private CountingEditText reasonEdit;
    private RecyclerView imageRecyclerView;
    private RecyclerView classTimeRecyclerView;
    private TextView selectClassTimeText;
    private RelativeLayout selectClassTimeLayout;
    private PopupWindow subjectPopup;
    /**
     * Created in initViews and shared with ImageGridAdapter. The picker result handler stops
     * adding at five entries, and the adapter's delete callback removes entries by position.
     */
    private ArrayList<String> imagePaths;
    private ImageGridAdapter imageAdapter;
    private ClassTimeAdapter classTimeAdapter;
    /**
     * Holds at most three entries: onSelectClassTimeClick and addTimePeriod both refuse to go past
     * three. The list is shared with ClassTimeAdapter and sent as time_period on submit.
     */
    private List<TimePeriodEntityBean> selectedPeriods = new ArrayList<>();
    private RecyclerView timeRecyclerView;
    private RecyclerView dateRecyclerView;
    private DateAdapter dateAdapter;

    /**
     * Dates returned by the server. onClaimDateSelected keeps at most one of them flagged as
     * selected, and showDatePanel clears every flag each time the panel opens.
     */
    private List<CoachClaimTimeBean> claimTimes = new ArrayList<>();
    /**
     * Periods of the currently selected date, refilled on every date tap. Their selected flags are
     * recomputed from selectedPeriods by refreshTimePeriodSelection.
     */
    private List<TimePeriodBean> timePeriods = new ArrayList<>();
    private TimeAdapter timeAdapter;
    private LinearLayout selectDateTimeLayout;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // 打开相册选图
                case 1001:
                    // Opens the system gallery picker. The chosen image arrives in
                    // onActivityResult under request code 2001.
                    Intent intent_Photo = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent_Photo, 2001);
                    break;
                // 继续上传下一张图片
                case 1002:
                    // Each 1002 message starts at most one upload, so images go up strictly in
                    // sequence.
                    uploadNextImage();
                    break;
            }
        }
    };

    /**
     * attachments, uploadIndex and picUrls are reset at the start of each submit attempt.
     */
    private List<AttachUploadInfo> attachments = new ArrayList<>();
    /**
     * Index into imagePaths of the next image to upload. Only a successful upload advances it, so
     * a failed upload leaves it in place, and the next submit resets it to 0 and uploads every
     * image again.
     */
    private int uploadIndex = 0;
    /**
     * Comma-joined URLs of the uploaded images. For example, two successful uploads with URLs u1
     * and u2 leave "u1,u2".
     */
    StringBuilder picUrls = new StringBuilder();

    /**
     * 选择日期时间段
     */
    private void onSelectClassTimeClick(View view) {
        // Once three periods are chosen, a tap only shows the toast and the panel is not toggled.
        if (selectedPeriods.size() >= 3) {
            ToastUtils.show("最多只能选择三个时间段");
            return;
        }
        if (selectDateTimeLayout.getVisibility() == View.VISIBLE) {
            selectDateTimeLayout.setVisibility(View.GONE);
        } else {
            // An empty list means the first load has not arrived or returned nothing. The callback
            // opens the panel only if the reload yields at least one date.
            if (claimTimes.size() == 0) {
                loadClaimTimes(() -> showDatePanel());
            } else {
                showDatePanel();
            }
        }
    }

    /**
     * 获取时间段
     */
    private void loadClaimTimes(RequestCallback callback) {
        Map<String, Object> rootParams = new HashMap<>();
        rootParams.put("student_id", AppPreferences.getInstance().getUserId());
        // The date list built by TimeUtils from the current date and 8 is copied into a raw
        // ArrayList and passed as the second request argument.
        ArrayList dateList = new ArrayList<>(TimeUtils.getDateList(TimeUtils.getCurrentDate(), 8));
        ApiClient.create(CoachClaimApi.class)
                .getClaimTimes(rootParams, dateList)
                .enqueue(new Callback<List<CoachClaimTimeBean>>() {
                    @Override
                    public void onFailure(Call<List<CoachClaimTimeBean>> call, Throwable th) {
                        // The callback is not invoked on a network failure, so the panel stays
                        // closed.
                        ToastUtils.show("无法获取到可预约日期，请重试。");
                    }

                    @Override
                    public void onResponse(Call<List<CoachClaimTimeBean>> call, Response<List<CoachClaimTimeBean>> response) {
                        if (response.isSuccessful()) {
                            List<CoachClaimTimeBean> list = response.body();
                            // Old rows are cleared and the adapter notified before new data is
                            // added, so a fresh response replaces earlier data rather than
                            // appending to it.
                            if (claimTimes.size() > 0) {
                                claimTimes.clear();
                                dateAdapter.notifyDataSetChanged();
                            }
                            if (list != null && list.size() > 0) {
                                claimTimes.addAll(list);
                                dateAdapter.notifyDataSetChanged();
                            }
                        }

                        // This check also runs when the response is not successful, so previously
                        // loaded dates still let the callback open the panel.
                        if (claimTimes.size() > 0) {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        } else {
                            ToastUtils.show("无法解析到可预约日期，请重试。");
                        }
                    }
                });
    }

    /**
     * 显示日期选择面板
     */
    private void showDatePanel() {
        // Each opening clears the date selection and hides the time list until a date is tapped.
        // INVISIBLE keeps the list's layout space.
        if (selectDateTimeLayout.getVisibility() == View.GONE) {
            selectDateTimeLayout.setVisibility(View.VISIBLE);
        }

        if (claimTimes.size() > 0) {
            for (CoachClaimTimeBean bean : claimTimes) {
                bean.setSelected(false);
            }
            dateAdapter.notifyDataSetChanged();
        }

        if (timeRecyclerView.getVisibility() == View.VISIBLE) {
            timeRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    private void onSubjectClick(View view) {
        showSubjectPopup();
    }

    /**
     * 显示科目选择弹窗
     */
    private void showSubjectPopup() {
        // The popup is built once on first use and reused afterwards. Its rows show the names that
        // CodeDBManager gives for each subject code, and submitClaim later maps the chosen name
        // back to a code.
        if (subjectPopup == null) {
            View contentView = View.inflate(this, R.layout.popup_item, null);
            subjectPopup = new PopupWindow(contentView, DensityUtils.dp2px(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            subjectPopup.setFocusable(true);
            subjectPopup.setOutsideTouchable(false);
            subjectPopup.setTouchable(true);
            subjectPopup.setBackgroundDrawable(new BitmapDrawable());
            RecyclerView subjectRecy = contentView.findViewById(R.id.recy_subject);
            subjectRecy.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<String> subjects = new ArrayList<>();
            List<String> list = MyApplication.getSubjectCodes();
            for (int i = 0; i < list.size(); i++) {
                subjects.add(CodeDBManager.getManager().getNameByCode(list.get(i)));
            }
            TextItemAdapter subjectAdapter = new TextItemAdapter(this, subjects);
            subjectRecy.setAdapter(subjectAdapter);
            subjectAdapter.setOnItemClickListener(position -> onSubjectSelected(subjects, position));
        }
        subjectPopup.showAsDropDown(subjectLayout);
    }

    /**
     * 移除时间段
     */
    private void removeTimePeriod(TimePeriodEntityBean timePeriodBean, int position) {
        // Removes by the row position reported by ClassTimeAdapter, then refreshes so the matching
        // period in the open date's list is no longer highlighted.
        selectedPeriods.remove(position);
        classTimeAdapter.notifyDataSetChanged();
        refreshTimePeriodSelection();
    }

    /**
     * 选择日期
     */
    private void onClaimDateSelected(int position, CoachClaimTimeBean bean) {
        // Leaves exactly the tapped date selected and notifies only the rows whose flag changed.
        // For example, if row 0 was selected and row 2 is tapped, row 0 is cleared and row 2 is
        // set.
        for (int i = 0; i < claimTimes.size(); i++) {
            if (claimTimes.get(i).isSelected() && i != position) {
                claimTimes.get(i).setSelected(false);
                dateAdapter.notifyItemChanged(i);
            } else if (!claimTimes.get(i).isSelected() && i == position) {
                claimTimes.get(i).setSelected(true);
                dateAdapter.notifyItemChanged(i);
            }
        }

        if (timeRecyclerView.getVisibility() != View.VISIBLE) {
            timeRecyclerView.setVisibility(View.VISIBLE);
        }

        // The list is emptied and notified before the new periods go in.
        // refreshTimePeriodSelection then marks periods that are already chosen and notifies the
        // adapter again.
        timePeriods.clear();
        timeAdapter.notifyDataSetChanged();
        timePeriods.addAll(bean.getTimePeriodList());
        refreshTimePeriodSelection();
    }

    /**
     * 科目选择
     */
    private void onSubjectSelected(ArrayList subjects, int position) {
        // The cast is needed because the list arrives as a raw ArrayList.
        subjectText.setText((CharSequence) subjects.get(position));
        subjectPopup.dismiss();
    }

    /**
     * 添加时间
     */
    private void addTimePeriod(int position, TimePeriodBean timePeriod) {
        // At three chosen periods a tap on a period is ignored without a message.
        if (selectedPeriods.size() < 3) {
            TimePeriodEntityBean bean = new TimePeriodEntityBean();
            String date = "";
            int duration = 0;
            // Takes the date and length from the first selected date. With no date selected, date
            // stays empty and nothing is added.
            for (CoachClaimTimeBean claimTime : claimTimes) {
                if (claimTime.isSelected()) {
                    date = claimTime.getDate();
                    duration = claimTime.getLength();
                    break;
                }
            }
            if (!TextUtils.isEmpty(date)) {
                bean.setSubscribeDate(date);
                bean.setStartTime(timePeriod.getStartTime());
                // TimeUtils computes the end time from the date, the start time and that date's
                // length value.
                bean.setEndTime(TimeUtils.getEndTime(date, timePeriod.getStartTime(), duration));
                selectedPeriods.add(bean);
                // The panel closes after each added period, so choosing another one means opening
                // it again.
                selectDateTimeLayout.setVisibility(View.GONE);
                classTimeAdapter.notifyDataSetChanged();

                refreshTimePeriodSelection();
            }
        }
    }

    /**
     * 刷新选择状态
     */
    private void refreshTimePeriodSelection() {
        // All flags are cleared first, so removed periods lose their highlight. Then, for the
        // selected date only, each period whose start time matches a chosen entry on that same
        // date is marked. For example, with entries at S1 on date A and at S2 on date B, and date
        // A open, only the row starting at S1 is marked.
        for (TimePeriodBean time : timePeriods) {
            time.setSelected(false);
        }
        if (selectedPeriods.size() > 0) {
            for (CoachClaimTimeBean day : claimTimes) {
                if (day.isSelected()) {
                    for (TimePeriodEntityBean period : selectedPeriods) {
                        if (period.getSubscribeDate().equals(day.getDate())) {
                            for (TimePeriodBean time : timePeriods) {
                                if (time.getStartTime().equals(period.getStartTime())) {
                                    time.setSelected(true);
                                }
                            }
                        }
                    }
                    // Only one date can be selected, so the loop stops after handling the first
                    // selected date.
                    timeAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            timeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击提交
     */
    private void onSubmitClick(View view) {
        // The loading indicator stays up through all uploads and is dismissed on the first error
        // or when the request finishes. The form is validated only after every image has been
        // uploaded.
        showLoading();
        uploadIndex = 0;
        attachments = new ArrayList<>();
        picUrls.setLength(0);
        uploadNextImage();
    }

    /**
     * 提交上传
     */
    private void uploadNextImage() {
        // With a null or empty image list, the claim is submitted straight away.
        if (imagePaths != null && imagePaths.size() > 0) {
            if (uploadIndex < imagePaths.size()) {
                uploadImage(imagePaths.get(uploadIndex));
            } else {
                submitClaim();
            }
        } else {
            // 没有图片也允许提交
            submitClaim();
        }
    }

    /**
     * 提交
     */
    private void submitClaim() {
        // Each failed check must call dismissLoading, because the indicator shown in onSubmitClick
        // is still visible.
        if (TextUtils.isEmpty(subjectText.getText().toString())) {
            dismissLoading();
            ToastUtils.show("请选择科目");
            return;
        }
        // Converts the displayed subject name back to its code. If no code is found, the subject
        // counts as not chosen.
        String subjectCode = CodeDBManager.getManager().getCodeByName(subjectText.getText().toString());
        if (TextUtils.isEmpty(subjectCode)) {
            dismissLoading();
            ToastUtils.show("请选择科目");
            return;
        }
        if (TextUtils.isEmpty(reasonEdit.getText().toString())) {
            dismissLoading();
            ToastUtils.show("请输入问题描述");
            return;
        }
        // Length is counted in characters of the editable text, and the bounds are inclusive: 5
        // and 500 pass, 4 and 501 fail.
        if (reasonEdit.getText().length() < 5) {
            dismissLoading();
            ToastUtils.show("问题描述不能少于5个字。");
            return;
        }
        if (reasonEdit.getText().length() > 500) {
            dismissLoading();
            ToastUtils.show("问题描述不能超过500个字。");
            return;
        }
        if (selectedPeriods.size() == 0) {
            dismissLoading();
            ToastUtils.show("请选择上课时间");
            return;
        }
        Map<String, Object> rootParams = new HashMap<>();
        rootParams.put("edu_period", CryptoUtils.toPeriodCode(AppPreferences.getInstance().getGrade()));
        rootParams.put("course", subjectCode);
        rootParams.put("content", reasonEdit.getText().toString());
        rootParams.put("pic_url", picUrls.toString());
        rootParams.put("attachments", attachments);
        // Keeps the latest start among the chosen periods as the expiration value. For example,
        // with starts 09:00 and 14:00 on the same date, 14:00 gives the larger millisecond value,
        // and the result is that date followed by " 14:00:00".
        String time = "";
        for (TimePeriodEntityBean period : selectedPeriods) {
            if (TextUtils.isEmpty(time)) {
                time = period.getSubscribeDate() + " " + period.getStartTime() + ":00";
            } else {
                long pinTime = TimeUtils.toMillis(period.getSubscribeDate() + " " + period.getStartTime() + ":00");
                long maxTime = TimeUtils.toMillis(time);
                if (pinTime > maxTime) {
                    time = period.getSubscribeDate() + " " + period.getStartTime() + ":00";
                }
            }
        }
        rootParams.put("expiration_date", time);
        // The whole selectedPeriods list is sent, and the request converter serializes it.
        rootParams.put("time_period", selectedPeriods);
        ApiClient.create(CoachClaimApi.class)
                .createCoachClaimRecord(rootParams)
                .enqueue(new Callback<CoachClaimBean>() {
                    @Override
                    public void onFailure(Call<CoachClaimBean> call, Throwable th) {
                        dismissLoading();
                        LogUtils.e("CoachClaimCreateActivity","createCoachClaimRecord onFailure");
                        ToastUtils.show("发布失败，请重试");
                    }

                    @Override
                    public void onResponse(Call<CoachClaimBean> call, Response<CoachClaimBean> response) {
                        dismissLoading();
                        if (!response.isSuccessful()) {
                            ToastUtils.show("发布失败，请重试");
                            LogUtils.e("CoachClaimCreateActivity", "createCoachClaimRecord onResponse 失败");
                        } else {
                            // Reports success to the caller, which can refresh when it receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String imgPath) {
        // An empty path stops the whole submit chain. The images uploaded so far are not sent, and
        // the next submit starts over.
        if (TextUtils.isEmpty(imgPath)) {
            dismissLoading();
            ToastUtils.show("图片地址有误，请删除后重新上传。");
            return;
        }
        // On error the chain simply ends: uploadIndex is not advanced and no 1002 message is sent.
        QCloudGootsUploader.getInstance().upload(context, imgPath, "subscribeimg", new QCloudGootsUploader.UploadCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                ToastUtils.show("图片上传失败请重试");
            }

            @Override
            public void onSuccess(QCloudGootsConfigResult result, String imgPath) {
                // The index is advanced before the 1002 message is posted, so the handler picks up
                // the next image.
                uploadIndex++;
                // attachments is normally reset in onSubmitClick, and this guard creates the list
                // if it is null.
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                attachments.add(buildAttachment(result, imgPath));
                // A comma is added only between entries, never before the first URL.
                if (!TextUtils.isEmpty(picUrls)) {
                    picUrls.append(",");
                }
                picUrls.append(result.getUrl());
                // The next step goes through the handler instead of calling uploadNextImage
                // directly from inside the callback.
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onProgress(String key, long currentSize, long totalSize) {

            }
        });
    }

    /**
     * 生成AttachUploadInfo
     */
    private AttachUploadInfo buildAttachment(QCloudGootsConfigResult result, String imgPath) {
        String fileName = FileUtils.getFileName(imgPath);
        AttachUploadInfo info = new AttachUploadInfo();
        info.setSource_file_name(fileName);

        AttachDentryInfo dentryInfo = new AttachDentryInfo();
        // The dentry id is the current time in milliseconds, turned into a string.
        dentryInfo.setDentry_id(System.currentTimeMillis() + "");
        dentryInfo.setName(fileName);
        dentryInfo.setSize(FileUtils.getFileSize(imgPath));
        info.setUpload_info(dentryInfo);

        AttachSessionInfo attachSessionInfo = new AttachSessionInfo();
        attachSessionInfo.setAccess_url(result.getUrl());
        // Stores the upload result's key as the attachment's path, alongside its URL.
        attachSessionInfo.setDist_path(result.getKey());
        info.setUpload_session(attachSessionInfo);

        return info;
    }

    /**
     * 选择本地资源
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only gallery picks (request 2001) with a usable path are kept. Once five images are
        // attached, further picks are dropped without a message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2001) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = UriPathUtils.getPath(activity, uri);
                        if (!TextUtils.isEmpty(path)) {
                            if (imagePaths.size() < 5) {
                                imagePaths.add(path);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_claim_create);
        initViews();
        // Loads the dates once when the screen opens, with no callback, so the first tap on the
        // time selector can open the panel straight away.
        loadClaimTimes(null);
    }

    private void initViews() {
        setTitleText("发布问题");
        leftImage.setVisibility(View.VISIBLE);
        setTitleRightText("提交");
        showTitleRight();
        // Submitting is started from the title bar's right-hand text button.
        setTitleRightClickListener((View v) -> this.onSubmitClick(v));
        subjectText = findViewById(R.id.tv_subject);
        subjectLayout = findViewById(R.id.ll_subject);
        reasonEdit = findViewById(R.id.et_reason);
        reasonEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        imageRecyclerView = findViewById(R.id.rv_image);
        classTimeRecyclerView = findViewById(R.id.rv_class_time);
        selectClassTimeText = findViewById(R.id.tv_select_class_time);
        selectClassTimeLayout = findViewById(R.id.rl_select_class_time);
        subjectLayout.setOnClickListener(this::onSubjectClick);
        imagePaths = new ArrayList<>();
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        imageAdapter.setEditable(true);
        imageAdapter.setShowAddButton(true);
        imageAdapter.setOnImageClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onDeleteClick(int position) {
                imagePaths.remove(position);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onImageClick(int position) {
                ImageViewbigActivity.startWithDocuments(activity, imagePaths, position);
            }

            @Override
            public void onAddClick(int position) {
                try {
                    // When storage permission is missing, the request is made and the method
                    // returns. Granting it does not open the picker, so the user has to tap add
                    // again, and a denial only shows a toast.
                    if (!PermissionX.isGranted(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder permissionsRequestInstance = PermissionX.init((FragmentActivity) activity)
                                .permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionsRequestInstance.explainReasonBeforeRequest();
                        permissionsRequestInstance.onExplainRequestReason((scope, list) ->
                                scope.showRequestReasonDialog(list, "好双师需要您授权开启以下权限", "我知道了"));

                        permissionsRequestInstance.request((allGranted, grantedList, deniedList) -> {
                            if (!allGranted) {
                                ToastUtils.show("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // 权限检查异常时继续选图
                }
                // ClickGuard rejects repeated taps registered under this key.
                if (ClickGuard.isFastClick("AppointmentCoachActivity_addImage")) {
                    return;
                }
                // Any pending open request is dropped before a new one is queued 100 ms later.
                // Rapid taps thus open the picker once, on top of the ClickGuard check.
                if (handler.hasMessages(1001)) {
                    handler.removeMessages(1001);
                }
                handler.sendEmptyMessageDelayed(1001, 100);
            }
        });
        imageRecyclerView.setAdapter(imageAdapter);
        // Shows the images in a grid of four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageRecyclerView.setLayoutManager(layoutManager);
        // The remove callback from a chosen period's row goes to removeTimePeriod with that row's
        // position.
        classTimeAdapter = new ClassTimeAdapter(context, selectedPeriods, (bean, position) -> removeTimePeriod(bean, position));
        classTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        classTimeRecyclerView.setAdapter(classTimeAdapter);
        selectDateTimeLayout = findViewById(R.id.ll_select_date_time);
        dateRecyclerView = findViewById(R.id.rv_date);
        timeRecyclerView = findViewById(R.id.rv_time);
        // A tap on a date row goes to onClaimDateSelected, and a tap on a period row (set up
        // below) goes to addTimePeriod.
        dateAdapter = new DateAdapter(context, claimTimes, (position, bean) -> onClaimDateSelected(position, bean));
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        dateRecyclerView.setAdapter(dateAdapter);
        timeAdapter = new TimeAdapter(context, timePeriods, (position, bean) -> addTimePeriod(position, bean));
        timeRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        timeRecyclerView.setAdapter(timeAdapter);
        // Tapping the time selector opens or closes the date panel, loading the dates first if
        // none are held yet.
        selectClassTimeLayout.setOnClickListener((v) -> onSelectClassTimeClick(v));
    }
}
