/*
 * Shows the catalogue of one serial lesson as a vertical list and routes taps on its items to live
 * lessons, tests, resources, discussions, coaching bookings, downloads and previews. The serial
 * lesson id arrives through fragment arguments; initView builds the adapter over the shared
 * lessonItems list, and initData starts the detail request and, when the apply button is enabled,
 * the apply-state request. The detail response fills lessonItems in place, attaches a teacher to
 * subscribe items, and then calls refreshCorrectRates, whose response is what tells the adapter to
 * redraw. The apply button's own label doubles as the record of whether the user has applied, and
 * it decides which request a tap sends.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemDiscussionBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemLiveLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemResourceBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonApplyBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.listener.RequestCallback;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.LessonEnterPresenter;
import cn.edu.pellazo.aicfe.goots.ui.live.LessonInfoCallback;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerialCatalogFragment extends BaseFragment {
    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK
     * triggers a correct-rate refresh.
     */
    private static final int REQ_ITEM = 10007;
    /**
     * Read from the arguments in initArguments and sent as "serial_lesson_id" in every request of
     * this fragment.
     */
    private String serialLessonId;
    /**
     * Must be set through setApplyVisible before initView and initData run, since both read it
     * once to decide on the button and on the apply-state request.
     */
    private boolean applyVisible = false;

    private TextView applyButton;
    private RecyclerView recyclerView;

    /**
     * Null until the detail request succeeds; the click handlers and loadTeacher read it.
     */
    private SerialLessonBean serialLesson;
    /**
     * The adapter is given this same list instance, so the detail response clears and refills it
     * in place instead of replacing it, and the adapter then has to be notified.
     */
    private List<SerialLessonItemBean> lessonItems = new ArrayList<>();
    private SerialCatalogAdapter adapter;

    private DetailListener listener;
    private ApplyCallback callback;

    /**
     * Cached after the first teacher request; once set, later subscribe items get it at once
     * without another request.
     */
    private GuideTeacherInfo guideTeacher;

    public interface DetailListener {
        void onDetailLoaded(SerialLessonBean bean);
    }

    public interface ApplyCallback {
        void onApplied();
    }

    public void setCallback(ApplyCallback callback) {
        this.callback = callback;
    }

    public void setApplyVisible(boolean visible) {
        this.applyVisible = visible;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * The argument key used here must match the one read in initArguments, or serialLessonId stays
     * null.
     */
    public static SerialCatalogFragment newInstance(String id) {
        SerialCatalogFragment fragment = new SerialCatalogFragment();
        Bundle args = new Bundle();
        args.putString("series_lesson_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_serial_catalog;
    }

    @Override
    public void initArguments(Bundle savedInstanceState) {
        serialLessonId = getArguments().getString("series_lesson_id");
    }

    @Override
    public void initView() {
        applyButton = rootView.findViewById(R.id.tv_apply_series);
        recyclerView = rootView.findViewById(R.id.rv_series_detail);
        // The button is hidden unless setApplyVisible(true) was called before the view was built.
        applyButton.setVisibility(applyVisible ? View.VISIBLE : View.GONE);
        applyButton.setOnClickListener(this::onApplyClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new SerialCatalogAdapter(context, lessonItems, new SerialCatalogAdapter.OnItemClickListener() {
            @Override
            public void onLiveLessonClick(int position, SerialLessonItemBean serialLessonItemBean, SerialItemLiveLessonBean serialItemLiveLessonBean) {
                // A missing live-lesson bean or an empty live-lesson id is treated as a lesson
                // that is no longer offered, so the user is told instead of a request being sent.
                if (serialItemLiveLessonBean == null || TextUtils.isEmpty(serialItemLiveLessonBean.getLiveLessonId())) {
                    ToastUtils.show(context, "该课程已下架。");
                    return;
                }
                openLiveLesson(serialItemLiveLessonBean.getLiveLessonId());
            }

            @Override
            public void onTestClick(int position, SerialLessonItemBean serialLessonItemBean, SerialItemTestBean bean, boolean finished) {
                CoachClaimRouter.openTest(getActivity(), serialLesson.getId(), bean.getId(), finished);
            }

            @Override
            public void onResourceClick(int position, SerialLessonItemBean serialLessonItemBean, SerialItemResourceBean serialItemResourceBean) {
                // A null resource bean ends the tap with a message; a non-null bean is handed to
                // the router with its ids, type and origin, and two trailing nulls.
                if (serialItemResourceBean == null) {
                    ToastUtils.show("该资源已下架。");
                    return;
                }
                CoachClaimRouter.openResource(context,
                        serialItemResourceBean.getResourceId(),
                        serialItemResourceBean.getAssetId(),
                        serialItemResourceBean.getAssetType(),
                        serialItemResourceBean.getOrigin(),
                        null, null);
            }

            @Override
            public void onCoachClick(int position, SerialLessonItemBean serialLessonItemBean, GuideTeacherInfo bean) {
                // A null teacher bean is shown as a fully booked coaching slot; a teacher with a
                // null or empty subscribe range list is ignored silently, and only a teacher with
                // at least one range opens the booking screen.
                if (bean == null) {
                    ToastUtils.show(context, "一对一辅导已被约满，你可在一对一模块寻找其他教师进行讨论。");
                } else {
                    if (bean.getSubscribeRangeList() == null
                            || bean.getSubscribeRangeList().size() <= 0) {
                        return;
                    }
                    AppointmentCoachActivity.start(activity, bean.getId());
                }
            }

            @Override
            public void onDownloadClick(int position, SerialLessonItemBean serialLessonItemBean) {
                downloadResource(position, serialLessonItemBean);
            }

            @Override
            public void onDiscussionClick(int position, SerialLessonItemBean serialLessonItemBean, SerialItemDiscussionBean serialItemDiscussionBean) {
                CoachClaimRouter.openDiscussion(getActivity(), serialLesson.getTitle(), serialItemDiscussionBean);
            }

            @Override
            public void onPreviewClick(int position, SerialLessonItemBean serialLessonItemBean) {
                previewResource(serialLessonItemBean);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The detail request and the apply-state request run independently, so their responses may
        // arrive in either order.
        loadSerialDetail();
        if (applyVisible) {
            fetchApplyState();
        }
    }

    /**
     * Asks the server for the serial lesson detail, and on success replaces lessonItems with the
     * returned items, fills in a teacher for every item whose target type is "subscribe", sets the
     * apply button from the lesson status, reports the bean to the listener and chains into
     * refreshCorrectRates. A failed response or a network failure only shows a message and logs
     * the cause; lessonItems keeps what it held.
     */
    private void loadSerialDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.create(CoachClaimApi.class)
                .getSerialLessonDetail(params)
                .enqueue(new retrofit2.Callback<SerialLessonBean>() {
                    @Override
                    public void onResponse(Call<SerialLessonBean> call, Response<SerialLessonBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            serialLesson = response.body();
                            // When the response carries no item list, lessonItems is left
                            // untouched, but the rest of the success path still runs.
                            if (serialLesson.getSerialLessonItems() != null) {
                                lessonItems.clear();
                                lessonItems.addAll(serialLesson.getSerialLessonItems());
                                for (int i = 0; i < lessonItems.size(); i++) {
                                    SerialLessonItemBean bean = lessonItems.get(i);
                                    // Subscribe items get the cached guide teacher directly; if
                                    // none is cached yet, a teacher request is started and the
                                    // item is filled in by setItemObject when it completes.
                                    if (bean.getTargetType().equals("subscribe")) {
                                        if (guideTeacher != null) {
                                            bean.setObject(guideTeacher);
                                        } else {
                                            // The loop index is copied into an effectively final
                                            // local so the lambda can refresh the correct row once
                                            // the teacher request finishes.
                                            int index = i;
                                            loadTeacher(() -> setItemObject(bean, index));
                                        }
                                    }
                                }
                            }
                            if (applyVisible) {
                                // A status of 3 hides the button; any other status shows it, but
                                // only when the button was enabled in the first place.
                                applyButton.setVisibility(serialLesson.getStatus() == 3 ? View.GONE : View.VISIBLE);
                            }
                            if (listener != null) {
                                listener.onDetailLoaded(serialLesson);
                            }
                            // Runs after lessonItems has been refilled because it walks that list,
                            // and its callback is where the adapter is told that the data changed.
                            refreshCorrectRates();
                        } else {
                            ToastUtils.show(context, "获取系列课详情失败");
                            LogUtils.logEvent("SeriesCatalogFragment", "getSeriesDetail onResponse", "获取系列课详情失败 code=" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<SerialLessonBean> call, Throwable t) {
                        ToastUtils.show(context, "获取系列课详情失败");
                        LogUtils.logEvent("SeriesCatalogFragment", "getSeriesDetail onFailure", "获取系列课详情失败 t=" + t.getMessage());
                    }
                });
    }

    // Falls back to the series teacher when the guide teacher could not be loaded.
    private void setItemObject(SerialLessonItemBean bean, int index) {
        if (guideTeacher != null) {
            bean.setObject(guideTeacher);
        } else {
            bean.setObject(serialLesson.getTeacher());
        }
        // The teacher arrives after the list may already be drawn, so only that one row is
        // rebound.
        adapter.notifyItemChanged(index);
    }

    /**
     * Fetches the guide teacher for the lesson's teacher id and runs the callback after both
     * success and failure, so the waiting item is always given some object. Requires serialLesson
     * to be set, which holds because it is only called from the detail response.
     */
    private void loadTeacher(RequestCallback callback) {
        ApiClient.create(CoachClaimApi.class)
                .getGuideTeacherInfo(serialLesson.getTeacherId())
                .enqueue(new retrofit2.Callback<GuideTeacherInfo>() {
                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                        ToastUtils.show(R.string.connect_error);
                        callback.onComplete();
                    }

                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        // A non-successful response can give a null body, which leaves
                        // guideTeacher null and makes setItemObject fall back to the lesson's own
                        // teacher.
                        guideTeacher = response.body();
                        callback.onComplete();
                    }
                });
    }

    /**
     * Fetches a map from test id to correct rate and copies each matching rate onto its test item.
     * Items of other types, test items without an object, and tests whose id is zero or below or
     * absent from the map are left unchanged.
     */
    private void refreshCorrectRates() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.create(CoachClaimApi.class)
                .getSerialTestCorrectRates(params)
                .enqueue(new retrofit2.Callback<Map<Long, Float>>() {
                    @Override
                    public void onResponse(Call<Map<Long, Float>> call, Response<Map<Long, Float>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Map<Long, Float> rates = response.body();
                            for (SerialLessonItemBean item : lessonItems) {
                                if (item.getTargetType().equals("test")
                                        && item.getObject() != null) {
                                    // The item's object is converted into a SerialItemTestBean by
                                    // serialising it to JSON and parsing that back, whatever its
                                    // runtime type, so its id can be read.
                                    String json = JsonUtils2.toJson(item.getObject());
                                    SerialItemTestBean bean = JsonUtils2.fromJson(json, SerialItemTestBean.class);
                                    // The map's keys are Long, so the id is turned into a Long
                                    // before lookup; for example an id of 42 looks up key 42L.
                                    if (bean != null && bean.getId() > 0 && rates.containsKey(Long.parseLong(bean.getId() + ""))) {
                                        item.setCorrectRate(rates.get(Long.parseLong(bean.getId() + "")));
                                    }
                                }
                            }
                        }
                        // The adapter is notified on success, on an unsuccessful response and on
                        // failure alike, so the refilled catalogue appears even when rates cannot
                        // be loaded.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<Map<Long, Float>> call, Throwable t) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sets the button label and background from the apply state. A body of TRUE gives the apply
     * label with the base background; any other body, including null, gives the applied label with
     * the grey background. A failed call leaves the button as it was and only shows a message.
     */
    private void fetchApplyState() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.create(CoachClaimApi.class)
                .getSerialApplyState(params)
                .enqueue(new retrofit2.Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (response.isSuccessful()) {
                            if (Boolean.TRUE.equals(response.body())) {
                                applyButton.setText("报名系列课");
                                applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_base);
                            } else {
                                applyButton.setText("已报名");
                                applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_c0c4cc);
                            }
                        } else {
                            ToastUtils.show(context, "获取系列课报名状态失败");
                            LogUtils.logEvent("SeriesCatalogFragment", "getApplyState onResponse",
                                    "code=" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        ToastUtils.show(context, "获取系列课报名状态失败");
                        LogUtils.logEvent("SeriesCatalogFragment", "getApplyState onFailure", "t=" + t.getMessage());
                    }
                });
    }

    private void onApplyClick(View v) {
        // The current label is the only record of the apply state here: the applied label sends a
        // cancel request, and any other label sends an apply request.
        if (applyButton.getText().toString().equals("已报名")) {
            cancelSeries();
        } else {
            applySeries();
        }
    }

    /**
     * On success flips the button to the applied label and background and informs the registered
     * ApplyCallback; on failure the button is left unchanged so the user can tap again.
     */
    private void applySeries() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.create(CoachClaimApi.class)
                .applySerialLesson(params)
                .enqueue(new retrofit2.Callback<SerialLessonApplyBean>() {
                    @Override
                    public void onResponse(Call<SerialLessonApplyBean> call,
                                           Response<SerialLessonApplyBean> response) {
                        if (response.isSuccessful()) {
                            applyButton.setText("已报名");
                            applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_c0c4cc);
                            callback.onApplied();
                        } else {
                            ToastUtils.show("报名失败，请重试。");
                            LogUtils.logEvent("SeriesCatalogFragment", "applySeries onResponse",
                                    "code=" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<SerialLessonApplyBean> call, Throwable t) {
                        ToastUtils.show("报名失败，请重试。");
                        LogUtils.logEvent("SeriesCatalogFragment", "applySeries onFailure",
                                "t=" + t.getMessage());
                    }
                });
    }

    /**
     * On success restores the apply label and base background; unlike applySeries, no callback is
     * informed.
     */
    private void cancelSeries() {
        Map<String, Object> params = new HashMap<>();
        params.put("serial_lesson_id", serialLessonId);
        ApiClient.create(CoachClaimApi.class)
                .cancelSerialLesson(params)
                .enqueue(new retrofit2.Callback<SerialLessonApplyBean>() {
                    @Override
                    public void onResponse(Call<SerialLessonApplyBean> call,
                                           Response<SerialLessonApplyBean> response) {
                        if (response.isSuccessful()) {
                            applyButton.setText("报名系列课");
                            applyButton.setBackgroundResource(R.drawable.shape_radius100_solid_base);
                        } else {
                            ToastUtils.show("取消报名失败，请重试。");
                            LogUtils.logEvent("SeriesCatalogFragment", "cancelSeries onResponse",
                                    "code=" + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<SerialLessonApplyBean> call, Throwable t) {
                        ToastUtils.show("取消报名错误，请重试。");
                        LogUtils.logEvent("SeriesCatalogFragment", "cancelSeries onFailure",
                                t.getMessage());
                    }
                });
    }

    /**
     * Shows a loading indicator, fetches the live lesson's state and then opens the matching
     * screen. A missing body or empty state shows an error message, and a state value not listed
     * in the switch just ends the request with nothing opened.
     */
    private void openLiveLesson(String liveLessonId) {
        showLoading();
        Callback<GootsNotStartLessonBean> callback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean bean = response.body();
                    if (bean == null || TextUtils.isEmpty(bean.getLesson_state())) {
                        ToastUtils.show("无法获取课程信息。");
                        return;
                    }
                    switch (bean.getLesson_state()) {
                        case "no_start":
                            // A lesson not yet started and a lesson under way go to different
                            // screens, both given the fetched bean.
                            CoachClaimRouter.openNotStartedLesson(activity, bean, true);
                            break;
                        case "under_way":
                            CoachClaimRouter.enterLiveLesson(activity, bean, true);
                            break;
                        case "teacher_cancel":
                            ToastUtils.show("教师未履约。");
                            break;
                        // An ended lesson needs both the live-lesson id and the teacher id to
                        // request its playback information; if either is empty an error is shown
                        // and nothing is requested.
                        case "terminate": {
                            if (TextUtils.isEmpty(liveLessonId) || TextUtils.isEmpty(bean.getTeacher_id())) {
                                ToastUtils.show(R.string.live_lesson_error);
                                return;
                            }
                            // The presenter reports back through this callback: lesson information
                            // opens playback, and an error code is passed straight to the toast.
                            LessonEnterPresenter presenter = new LessonEnterPresenter(new LessonInfoCallback() {
                                @Override
                                public void onLessonInfo(LessonInfo lesson) {
                                    hideLoading();
                                    CoachClaimRouter.openLessonPlayback(activity, lesson, true);
                                }

                                @Override
                                public void onError(int code) {
                                    hideLoading();
                                    ToastUtils.show(code);
                                }
                            });
                            presenter.requestLessonInfo(liveLessonId, bean.getTeacher_id());
                            hideLoading();
                            break;
                        }
                    }
                } else {
                    ToastUtils.show("无法获取课程信息。");
                }
            }

            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                hideLoading();
                ToastUtils.show(R.string.live_lesson_error);
            }
        };
        // The preference defaults to true when it has never been written, so the double-mode
        // endpoint is used unless the preference is explicitly false. Both endpoints feed the same
        // callback.
        if (AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            ApiClient.create(CoachClaimApi.class)
                    .getDoubleModeLessonInfo(liveLessonId)
                    .enqueue(callback);
        } else {
            ApiClient.create(CoachClaimApi.class)
                    .getLessonInfo(liveLessonId)
                    .enqueue(callback);
        }
    }

    /**
     * Downloads the file at the item's target value into the download directory and keeps the
     * row's progress in step. A null item does nothing and an empty URL shows a failure message.
     * If the file already exists in either the download or external directory, no download starts:
     * the item is marked 100 at once.
     */
    private void downloadResource(int position, SerialLessonItemBean resourceBean) {
        if (resourceBean == null) return;
        if (TextUtils.isEmpty(resourceBean.getTargetValue())) {
            ToastUtils.show("学习资料下载失败");
            return;
        }
        String url = resourceBean.getTargetValue();
        String dir = FileUtils.getDownloadDir();
        // The file name is derived from the URL and formatted by FileUtils, so the existence
        // checks, the download and previewResource all use the same name for the same URL.
        String fileName = FileUtils.formatFileName(FileUtils.getFileName(resourceBean.getTargetValue()));
        if (FileUtils.isFileExists(dir, fileName) || FileUtils.isFileExists(FileUtils.getExternalDir(), fileName)) {
            // Copy the cached file to the external directory if it is only in the download directory.
            if (FileUtils.isFileExists(dir, fileName) && !FileUtils.isFileExists(FileUtils.getExternalDir(), fileName)) {
                FileUtils.copyFile(dir, FileUtils.getExternalDir(), fileName, true, true);
            }
            ToastUtils.show("学习资料下载完成");
            resourceBean.setProgress(100);
            adapter.notifyItemChanged(position);
        } else {
            // When no copy exists, the download runs and its callbacks update this item's progress
            // and this row only, using the position captured at tap time.
            ToastUtils.show(R.string.add_download);
            DownloadHelper.downloadFile(url, dir, fileName, null, new DownloadHelper.DownloadCallback() {
                @Override
                public void onComplete(BaseDownloadTask task) {
                    ToastUtils.show("学习资料下载完成");
                    resourceBean.setProgress(100);
                    adapter.notifyItemChanged(position);
                    // After a finished download the file is copied from the download directory
                    // into the external directory, matching what the cached path does above.
                    FileUtils.copyFile(dir, FileUtils.getExternalDir(), fileName, true, true);
                }

                @Override
                public void onFail(BaseDownloadTask task, Throwable throwable) {
                    ToastUtils.show("学习资料下载失败");
                    // A failed download resets progress to 0 so the row no longer shows partial
                    // progress.
                    resourceBean.setProgress(0);
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onProgress(BaseDownloadTask task) {
                    int total = task.getTotalBytes();
                    // The product is taken in long so that large byte counts do not overflow int
                    // before dividing; for example 512 of 2048 bytes gives 51200 / 2048 = 25. A
                    // total of zero or below gives 0 instead of dividing by zero.
                    int progress = total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
                    LogUtils.d("downloadFile progress:" + progress);
                    resourceBean.setProgress(progress);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Opens the item's file with an outside app, preferring a copy in the download directory, then
     * one in the external directory, and otherwise downloading it first behind a loading
     * indicator. A null item, an empty URL or a failed download all end with the same message.
     */
    private void previewResource(SerialLessonItemBean resourceBean) {
        if (resourceBean == null) {
            ToastUtils.show("学习资料无法预览。");
            return;
        }
        if (TextUtils.isEmpty(resourceBean.getTargetValue())) {
            ToastUtils.show("学习资料无法预览。");
            return;
        }
        String url = resourceBean.getTargetValue();
        String dir = FileUtils.getDownloadDir();
        String fileName = FileUtils.formatFileName(FileUtils.getFileName(resourceBean.getTargetValue()));
        if (FileUtils.isFileExists(dir, fileName)) {
            openFile(dir + fileName);
        } else if (FileUtils.isFileExists(FileUtils.getExternalDir(), fileName)) {
            openFile(FileUtils.getExternalDir() + fileName);
        } else {
            showLoading();
            // Progress is not shown here; only completion, which opens the file, and failure,
            // which reports it, are handled.
            DownloadHelper.downloadFile(url, dir, fileName, null, new DownloadHelper.DownloadCallback() {
                @Override
                public void onComplete(BaseDownloadTask task) {
                    hideLoading();
                    openFile(dir + fileName);
                }

                @Override
                public void onFail(BaseDownloadTask task, Throwable throwable) {
                    hideLoading();
                    ToastUtils.show("学习资料无法预览。");
                }

                @Override
                public void onProgress(BaseDownloadTask task) {
                }
            });
        }
    }

    /**
     * Asks the package manager whether any activity can handle the open intent before starting it,
     * so the user sees a message instead of the launch failing. The catch turns any exception from
     * building or starting the intent into that same message.
     */
    private void openFile(String filePath) {
        try {
            Intent intent = FileUtils.getOpenFileIntent(filePath);
            PackageManager pm = activity.getPackageManager();
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
            } else {
                ToastUtils.show("未找到打开文件的应用程序");
            }
        } catch (Exception e) {
            ToastUtils.show("未找到打开文件的应用程序");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or with a result other than RESULT_OK, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_ITEM) {
            refreshCorrectRates();
        }
    }
}
