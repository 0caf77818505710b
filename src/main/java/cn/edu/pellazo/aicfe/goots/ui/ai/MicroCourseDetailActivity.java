/*
 * Shows one micro-course or learning resource. It plays the video, shows title, score, play count,
 * creator and favorite state, and lists courseware and study materials that can be downloaded or
 * opened. onCreate binds views, then readIntentExtras picks either the micro-course endpoint plus
 * favorite status or the resource-detail endpoint, and each path passes an asset id it finds to
 * loadVideoUrl, which fills videoUrl. Playback begins from the start or retry button:
 * startPlayback reports a play record once, handler message 4 sets the URI, and onPrepared starts
 * the video. The flags watched, selectLevel and submitted decide when back or completion shows the
 * rating dialog.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import com.liulishuo.filedownloader.BaseDownloadTask;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.yunxin.kit.alog.ALog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微课详情页
 */
public class MicroCourseDetailActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout topLayout;
    private RelativeLayout videoLayout;
    private CourseVideoView videoView;
    private ImageView coverView;
    private LinearLayout loadingView;
    private LinearLayout errorLayout;
    private TextView retryView;
    private LinearLayout bottomLayout;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView fullscreenButton;
    private ProgressBar bottomProgressBar;

    private LinearLayout courseLayout;
    private TextView titleView;
    private ImageView backButton;
    private ImageView startButton;

    /**
     * The adapter built in bindViews keeps this same list instance, so bindMicroCourse clears and
     * refills it in place and then calls notifyDataSetChanged; assigning a new list would leave
     * the adapter showing the old one.
     */
    private List<GootsMicroCourseBean.CoursewaresBean> coursewares = new ArrayList<>();
    /**
     * Shared with the study-material adapter in the same way as coursewares, so it is refilled in
     * place rather than replaced.
     */
    private List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials = new ArrayList<>();

    private RelativeLayout microCourseLayout;
    private RelativeLayout detailLayout;
    private SimpleRatingBar ratingBar;
    private TextView briefTitleView;
    private TextView goodView;
    private TextView ratingView;
    private TextView teacherNameView;
    private TextView playCountView;
    private TextView courseBriefView;
    private TextView collectView;
    private XRecyclerView courseRecyclerView;
    private XRecyclerView materialRecyclerView;
    private CourseFileAdapter coursewareAdapter;
    private CourseFileAdapter materialAdapter;
    /**
     * Read from the select_level extra; only when it is true do onBackPressed and onCompletion
     * offer the rating dialog.
     */
    private boolean selectLevel = false;
    /**
     * Checked when the useful/not-useful request returns and when the dialog close button is
     * pressed; while true, those paths are allowed to finish the activity.
     */
    private boolean finishOnExit = true;
    /**
     * Becomes true once a star rating, useful feedback or difficulty level has been sent or
     * recorded, whether the request succeeded or failed; after that, back and completion stop
     * offering the dialog.
     */
    private boolean submitted = false;
    /**
     * Set by setAbilityResult so that closing the dialog after a level was picked does not
     * overwrite that result with the default level 0.
     */
    private boolean levelChosen = false;
    /**
     * Turns true the first time togglePlayback starts the video, so the rating dialog is only
     * offered to a user who actually started playback.
     */
    private boolean watched = false;
    /**
     * Built once in readIntentExtras and shown later; its buttons are wired to this activity's
     * onClick, and the level variant also reports star changes through ratingListener.
     */
    private Dialog ratingDialog;
    /**
     * Empty until loadVideoUrl picks a URL, and set to null by the failure paths; handler message
     * 4 treats null and empty alike and shows a toast instead of loading.
     */
    private String videoUrl = "";
    private String microCourseId = "";
    private String assetId = "";
    /**
     * Returned by the favorite-status and add-favorite calls; removing a favorite needs it, and
     * the remove is skipped while it is empty.
     */
    private String favoriteId = "";//收藏的Id
    /**
     * Score shown in ratingView and ratingBar, taken from the launching bean or the weight_point
     * extra rather than from the loaded detail.
     */
    private float weightPoint = 0.0f;
    private String creatorName = "";
    /**
     * Guards startPlayback so the watch and play-record reports go out at most once per activity
     * instance, even after retry or replay.
     */
    private boolean recordSent = false;//是否已上报播放记录
    private String searchRefer = "";
    /**
     * Filled from the loaded micro-course or resource detail; startPlayback skips reporting while
     * it is empty, so a start tap before the detail arrives sends no play record.
     */
    private String resourceId = "";//资源Id
    /**
     * Taken from resource-detail tags of type ability and ability_level; setAbilityResult returns
     * them to the caller.
     */
    private String abilityCode = "";
    private String abilityLevel = "";
    private GootsMicroCourseBean microCourseBean;
    private GootsResourcesBean resourcesBean;
    /**
     * One main-thread Handler carries every timed UI step: 1 refreshes progress once a second, 2
     * hides the controls, 3 shows the rating dialog, 4 hands videoUrl to the video view. onDestroy
     * clears all four and sets the handler to null, which is why several callers check it for null
     * first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Reads the player position in milliseconds and pushes it to the seek bar, the
                    // thin bottom bar and the time label; both bars use the duration as their max,
                    // set in onPrepared.
                    int position = videoView.getCurrentPosition();
                    // seek bar
                    seekBar.setProgress(position);
                    // 底部进度条
                    bottomProgressBar.setProgress(position);
                    // set current time
                    currentTimeView.setText(DateUtils.formatDuration(position));
                    // Dropping any queued tick before queuing the next keeps a single one-second
                    // loop alive, even though onPrepared and togglePlayback each start one;
                    // without the removal every extra start would add another loop.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // Fired 5 seconds after scheduleHideControls or a seek-bar release, to
                    // auto-hide the control bars.
                    setControlsVisible(false);
                    break;
                case 3:
                    // Posted 1 second after onCompletion; the dialog is shown only if it exists
                    // and is not already open.
                    handler.removeMessages(3);
                    if (ratingDialog != null) {
                        if (!ratingDialog.isShowing()) {
                            ratingDialog.show();
                        }
                    }
                    break;
                case 4:
                    // Setting the URI starts asynchronous preparation, after which onPrepared
                    // hides the spinner and starts the video. With no URL the spinner is hidden
                    // and a toast says the course has no video.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                    } else {
                        setLoadingVisible(false);
                        ToastHelper.showToastText("当前微课无视频");
                    }
                    break;
            }
        }
    };
    /**
     * Passed to the level dialog so every star change there goes straight to submitRating.
     */
    private SimpleRatingBar.OnRatingBarChangeListener ratingListener = (ratingBar, rating, fromUser) -> {
        submitRating(ratingBar, rating, fromUser);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before readIntentExtras, because the routing and the load callbacks
        // write to views such as detailLayout and collectView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course_detail);

        // init view
        bindViews();
        readIntentExtras();
    }

    private void bindViews() {
        // Any exception while binding, such as a view id missing from the layout, closes the
        // activity instead of leaving it half set up.
        try {
            courseLayout = findViewById(R.id.ll_course);
            videoLayout = findViewById(R.id.rl_video);
            videoView = findViewById(R.id.video_view);
            coverView = findViewById(R.id.cover);
            loadingView = findViewById(R.id.loading_view);
            errorLayout = findViewById(R.id.error_load);
            retryView = findViewById(R.id.retry);
            bottomLayout = findViewById(R.id.layout_bottom_white);
            playPauseButton = findViewById(R.id.restart_or_pause_white);
            seekBar = findViewById(R.id.seek_bar);
            currentTimeView = findViewById(R.id.tv_current);
            totalTimeView = findViewById(R.id.tv_total);
            fullscreenButton = findViewById(R.id.fullscreen_white);
            bottomProgressBar = findViewById(R.id.bottom_progressbar);

            topLayout = findViewById(R.id.layout_top);
            titleView = findViewById(R.id.tv_title);
            backButton = findViewById(R.id.back);
            startButton = findViewById(R.id.start);
            RelativeLayout collectLayout = findViewById(R.id.rv_collect);
            microCourseLayout = findViewById(R.id.rl_micro_course);
            detailLayout = findViewById(R.id.rl_detail);
            briefTitleView = findViewById(R.id.tv_title_brief);
            goodView = findViewById(R.id.tv_good);
            ratingBar = findViewById(R.id.rating_bar);
            ratingView = findViewById(R.id.tv_rating);
            teacherNameView = findViewById(R.id.tv_teacher_name);
            playCountView = findViewById(R.id.tv_play_count);
            courseBriefView = findViewById(R.id.tv_course_brief);
            collectView = findViewById(R.id.tv_collect);

            courseRecyclerView = findViewById(R.id.rv_course);
            // Both file lists are fixed vertical lists with pull-to-refresh and load-more turned
            // off, since the whole data set arrives with the micro-course.
            courseRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));//设置布局管理器
            // The type passed here (1 courseware, 2 study material) is the type the shared
            // materialListener receives and branches on.
            coursewareAdapter = new CourseFileAdapter(this, 1);
            coursewareAdapter.setCoursewares(coursewares);
            coursewareAdapter.setOnItemActionListener(materialListener);
            courseRecyclerView.setAdapter(coursewareAdapter);
            courseRecyclerView.setPullRefreshEnabled(false);
            courseRecyclerView.setLoadingMoreEnabled(false);

            materialRecyclerView = findViewById(R.id.rv_material);
            materialRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));//设置布局管理器
            materialAdapter = new CourseFileAdapter(this, 2);
            materialAdapter.setStudyMaterials(studyMaterials);
            materialAdapter.setOnItemActionListener(materialListener);
            materialRecyclerView.setAdapter(materialAdapter);
            materialRecyclerView.setPullRefreshEnabled(false);
            materialRecyclerView.setLoadingMoreEnabled(false);

            startButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            retryView.setOnClickListener(this);
            backButton.setOnClickListener(this);
            collectView.setOnClickListener(this);

            // The activity itself handles prepare, error and completion; these callbacks drive the
            // spinner, the error layout and the replay reset.
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setTapListener(tapListener);

            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            finish();
        }
    }

    private CourseVideoView.OnTapListener tapListener = new CourseVideoView.OnTapListener() {
        @Override
        public void onSingleTap(MotionEvent event) {
            // The bottom bar's visibility decides the toggle; the top bar follows it only in
            // landscape, as setControlsVisible shows.
            GootsLog.logErrorMessage("MicroCourseDetailActivity onSingleTap:" + bottomLayout.getVisibility());
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                setControlsVisible(false);
            } else {
                setControlsVisible(true);
            }
        }
    };

    /**
     * 读取启动 Activity 的 Intent 所传递的参数。
     */
    private void readIntentExtras() {
        // Two launch shapes are accepted: a serialized resource bean under micro_course, or
        // separate string extras for ids, type and origin plus a double weight_point. origin and
        // assetType are local inputs used only by the routing at the end of this method.
        String origin = "";
        String assetType = "";
        Serializable microCourse = getIntent().getSerializableExtra("micro_course");
        if (microCourse != null) {
            // resourcesBean is kept as a field because submitRating later reads its creator id as
            // the rating target owner.
            resourcesBean = (GootsResourcesBean) getIntent().getSerializableExtra("micro_course");
            if (resourcesBean != null && !TextUtils.isEmpty(resourcesBean.getId())) {
                microCourseId = resourcesBean.getId();
                if (!TextUtils.isEmpty(resourcesBean.getUrl())) {
                    videoUrl = resourcesBean.getUrl();
                }
                weightPoint = resourcesBean.getWeighted_point();
                if (!TextUtils.isEmpty(resourcesBean.getCreator_real_name())) {
                    creatorName = resourcesBean.getCreator_real_name();
                }
                if (!TextUtils.isEmpty(resourcesBean.getAsset_id())) {
                    assetId = resourcesBean.getAsset_id();
                }
                if (!TextUtils.isEmpty(resourcesBean.getAsset_type())) {
                    assetType = resourcesBean.getAsset_type();
                }
                if (!TextUtils.isEmpty(resourcesBean.getOrigin())) {
                    origin = resourcesBean.getOrigin();
                }
            }
            ALog.i("TAGmicroID", microCourseId);
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("micro_lesson_id"))) {
                microCourseId = getIntent().getStringExtra("micro_lesson_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
                assetId = getIntent().getStringExtra("asset_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_type"))) {
                assetType = getIntent().getStringExtra("asset_type");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("origin"))) {
                origin = getIntent().getStringExtra("origin");
            }
            // The extra is a double and the field a float, so the value is narrowed here; a
            // missing extra gives 0, which displays as score "0".
            weightPoint = (float) getIntent().getDoubleExtra("weight_point", 0.0);
        }
        selectLevel = getIntent().getBooleanExtra("select_level", false);
        // A non-empty conference id switches the dialog to the useful/not-useful variant and marks
        // the session as coming from a conference, which changes the feedback parameters and the
        // finishing rules.
        conferenceSessionId = getIntent().getStringExtra("conference_history_drawing_id");
        if (!TextUtils.isEmpty(conferenceSessionId)) {
            fromConference = true;
            ratingDialog = DialogUtils.showMicroCourseUsefulDialog(this, this);
        } else {
            ratingDialog = DialogUtils.showMicroCourseLevelDialog(this, this, ratingListener);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("search_refer"))) {
            searchRefer = getIntent().getStringExtra("search_refer");
        }
        //资源视频
        if (TextUtils.equals(assetType, "video") && (TextUtils.equals(origin, "master") || TextUtils.equals(origin, "teacher") || TextUtils.equals(origin, "citycourse"))) {
            loadMicroCourse();
            loadFavoriteStatus();
        } else {//资源
            detailLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(microCourseId)) {
                loadResourceDetail();
            } else if (!TextUtils.isEmpty(assetId)) {
                loadVideoUrl(assetId);
            }
        }
    }

    /**
     * 加载微课。
     */
    private void loadMicroCourse() {
        // Without an id nothing is requested. A failure or an unsuccessful response falls back to
        // the resource endpoint with the same id, which also hides the detail panel.
        if (TextUtils.isEmpty(microCourseId)) {
            return;
        }
        ApiClient.createResourceService(ResourceApi.class).getMicroCourse(microCourseId).enqueue(new Callback<GootsMicroCourseBean>() {
            @Override
            public void onFailure(Call<GootsMicroCourseBean> call, Throwable throwable) {
                loadResourceDetail();
            }

            @Override
            public void onResponse(Call<GootsMicroCourseBean> call, Response<GootsMicroCourseBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    bindMicroCourse(response.body());
                } else {
                    loadResourceDetail();
                }
            }
        });
    }

    /**
     * 获取收藏状态
     */
    private void loadFavoriteStatus() {
        // A failure is ignored, so the favorite button keeps its default unselected state.
        if (TextUtils.isEmpty(microCourseId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("favorite_id", microCourseId);
        ApiClient.createGootsService(GootsApi.class).getFavoriteResourceStatus(params).enqueue(new Callback<GootsFavoriteResourceResult>() {
            @Override
            public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsFavoriteResourceResult favoriteResult = response.body();
                    // The selected state set here is what toggleFavorite later reads to choose
                    // between adding and removing.
                    collectView.setSelected(favoriteResult.isIs_favorite());
                    collectView.setText(collectView.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                    favoriteId = favoriteResult.getFavorite_id();
                }
            }
        });
    }

    /**
     * 加载视频播放地址。
     *
     * @param assetId 视频 assetId
     */
    private void loadVideoUrl(String assetId) {
        // The first pass takes the first URL of the first bean whose first URL is non-empty; the
        // type-2 branch and the other branch do the same, so beans [type 6 with ["a"], type 2 with
        // ["b"]] give "a". Success neither hides the spinner nor starts playback, because the URL
        // waits for startPlayback.
        Map<String, String> params = new HashMap<>();
        params.put("video_id", assetId);
        ApiClient.createResourceService(ResourceApi.class).getVideoUrls(params).enqueue(new Callback<List<GootsResourcesVideoBean>>() {
            @Override
            public void onFailure(Call<List<GootsResourcesVideoBean>> call, Throwable throwable) {
                videoUrl = null;
                setLoadingVisible(false);
            }

            @Override
            public void onResponse(Call<List<GootsResourcesVideoBean>> call, Response<List<GootsResourcesVideoBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<GootsResourcesVideoBean> videoBeans = response.body();
                    if (videoBeans.size() > 0) {
                        for (GootsResourcesVideoBean videoBean : videoBeans) {
                            if (videoBean.getType() == 2) {
                                if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                    Iterator<String> it = videoBean.getUrls().iterator();
                                    while (it.hasNext()) {
                                        videoUrl = it.next();
                                        break;
                                    }
                                }
                            } else {
                                if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                    Iterator<String> it = videoBean.getUrls().iterator();
                                    while (it.hasNext()) {
                                        videoUrl = it.next();
                                        break;
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(videoUrl)) {
                                break;
                            }
                        }
                        // This pass and the next run only when videoUrl is null, not when it is an
                        // empty string; neither loop breaks early, so the last matching bean's
                        // first URL wins.
                        if (videoUrl == null) {
                            for (GootsResourcesVideoBean videoBean : videoBeans) {
                                if (videoBean.getType() == 6) {
                                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                        Iterator<String> it = videoBean.getUrls().iterator();
                                        while (it.hasNext()) {
                                            videoUrl = it.next();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (videoUrl == null) {
                            //随便取
                            for (GootsResourcesVideoBean videoBean : videoBeans) {
                                if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                    Iterator<String> it = videoBean.getUrls().iterator();
                                    while (it.hasNext()) {
                                        videoUrl = it.next();
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty list clears the URL and hides the spinner; a non-successful
                        // response changes nothing.
                        videoUrl = null;
                        setLoadingVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Resource path: hides the micro-course detail panel, then binds the loaded detail. A network
     * failure clears the URL and hides the spinner; a non-successful response falls back to
     * loading the video directly by the launch asset id.
     */
    private void loadResourceDetail() {
        detailLayout.setVisibility(View.GONE);
        ApiClient.createResourceService(ResourceApi.class).getResource(microCourseId).enqueue(new Callback<GootsResourcesDetailBean>() {
            @Override
            public void onFailure(Call<GootsResourcesDetailBean> call, Throwable throwable) {
                videoUrl = null;
                setLoadingVisible(false);
            }

            @Override
            public void onResponse(Call<GootsResourcesDetailBean> call, Response<GootsResourcesDetailBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesDetailBean resourcesDetailBean = response.body();
                    bindResourceDetail(resourcesDetailBean);
                } else {
                    if (!TextUtils.isEmpty(assetId)) {
                        loadVideoUrl(assetId);
                    }
                }
            }
        });
    }

    /**
     * 加载创建者（老师）信息。
     *
     * @param userId 老师的 userId
     */
    private void loadTeacherInfo(String userId) {
        // Builds the creator label from the master-info endpoint and shows it in teacherNameView;
        // an empty id sends no request.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        //老师信息
        ApiClient.createMasterService(MasterApi.class).getMasterInfo(userId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable throwable) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo teacherInfo = response.body();
                    if (teacherInfo == null) {
                        ToastHelper.showToastText("获取数据失败");
                        return;
                    } else {
                        // Name N and school S give "N / S". With no name, school S is appended to
                        // the current creatorName, so an empty one yields " / S". If the label is
                        // still empty, a fixed placeholder is shown.
                        if (!TextUtils.isEmpty(teacherInfo.getReal_name())) {
                            creatorName = teacherInfo.getReal_name();
                            if (!TextUtils.isEmpty(teacherInfo.getSchool_name())) {
                                creatorName = creatorName + " / " + teacherInfo.getSchool_name();
                            }
                        } else {
                            if (!TextUtils.isEmpty(teacherInfo.getSchool_name())) {
                                creatorName = creatorName + " / " + teacherInfo.getSchool_name();
                            }
                        }
                    }
                    if (TextUtils.isEmpty(creatorName)) {//兼容 老师没有 真实名字 或 学校名字
                        creatorName = "未知";
                    }
                    teacherNameView.setText(creatorName);
                } else {
                    ToastHelper.showToastText("获取数据失败");
                }
            }
        });
    }

    /**
     * 课件/学习材料列表点击：已下载则打开文件，未下载则开始下载
     */
    private CourseFileAdapter.OnItemActionListener materialListener = new CourseFileAdapter.OnItemActionListener() {
        @Override
        public void onItemAction(int type, int position) {

            if (type == 1) {//微课
                if (coursewares == null || coursewares.size() < position) {
                    return;
                }
                GootsMicroCourseBean.CoursewaresBean coursewaresBean = coursewares.get(position);
                //已下载
                if (coursewaresBean.getProgress() == 100) {
                    try {
                        // The path is rebuilt the same way downloadCourseware names the file, from
                        // the directory plus the name cut from source_file_name, so the file
                        // opened is the one downloaded.
                        String savePath = FileUtils.getCoursewareDir();
                        String fileName = FileUtils.getFileName(coursewaresBean.getSource_file_name());//截取文件名
                        Intent intent = FileUtils.getOpenFileIntent(savePath + fileName);
                        GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 路径：" + savePath + fileName);
                        // Checks for an app that can open the file before launching; the catch
                        // below handles the case where launching still fails.
                        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 可跳转应用打开文件");
                        } else {
                            ToastHelper.showToastText("未找到打开文件的应用程序");
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastHelper.showToastText("未找到打开文件的应用程序");
                        GootsLog.logErrorMessage("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                    }
                }
                //未下载
                else if (coursewaresBean.getProgress() == 0) {
                    downloadCourseware(coursewaresBean);
                }
            } else if (type == 2) {//教材
                if (studyMaterials == null || studyMaterials.size() < position) {
                    return;
                }

                GootsMicroCourseBean.StudyMaterialsBean studyMaterialsBean = studyMaterials.get(position);
                //已下载
                if (studyMaterialsBean.getProgress() == 100) {
                    try {
                        // Same opening logic as for courseware, against the study-material
                        // directory.
                        String savePath = FileUtils.getMaterialDir();
                        String fileName = FileUtils.getFileName(studyMaterialsBean.getSource_file_name());//截取文件名
                        Intent intent = FileUtils.getOpenFileIntent(savePath + fileName);
                        GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 路径：" + savePath + fileName);
                        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 可跳转应用打开文件");
                        } else {
                            ToastHelper.showToastText("未找到打开文件的应用程序");
                            GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastHelper.showToastText("未找到打开文件的应用程序");
                        GootsLog.logErrorMessage("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                    }
                }
                //未下载
                else if (studyMaterialsBean.getProgress() == 0) {
                    downloadStudyMaterial(studyMaterialsBean);
                }
            }
        }
    };

    //判断文件是否下载过
    private boolean isFileDownloaded(int type, String fileName) {
        // Decides the downloaded state only by whether a file exists at the expected path: type 2
        // looks in the study-material directory, any other type in the courseware directory.
        boolean isDownloaded = false;
        String coursewarePath = FileUtils.getCoursewareDir();
        String savePath = type == 2 ? FileUtils.getMaterialDir() : coursewarePath;

        //截取文件名
        String saveFileName = FileUtils.getFileName(fileName);

        File file = new File(savePath + saveFileName);
        if (file.exists()) {//判断文件名是否存在
            isDownloaded = true;
        }
        return isDownloaded;
    }

    private int downloadPercent(BaseDownloadTask task) {
        // Computes in long so large files do not overflow int: 30,000,000 bytes times 100 already
        // exceeds the int range. For 512 of 2,048 bytes it returns 25, and a zero or negative
        // total returns 0.
        int total = task.getTotalBytes();
        return total > 0 ? (int) ((long) task.getSoFarBytes() * 100 / total) : 0;
    }

    /**
     * 下载教学课件。
     *
     * @param coursewaresBean 教学课件
     */
    private void downloadCourseware(GootsMicroCourseBean.CoursewaresBean coursewaresBean) {
        // Progress is written into the bean held in coursewares, so notifying the adapter redraws
        // that row. A failure resets it to 0, which lets a later tap start the download again.
        if (coursewaresBean == null) {
            return;
        }
        ToastHelper.showToastRes(R.string.add_download);
        DownloadHelper.downloadFile(coursewaresBean.getUrl(), FileUtils.getCoursewareDir(), FileUtils.getFileName(coursewaresBean.getSource_file_name()), null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                ToastHelper.showToastText("教学课件下载完成");
                coursewaresBean.setProgress(100);
                coursewareAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable e) {
                ToastHelper.showToastText("教学课件下载失败");
                coursewaresBean.setProgress(0);
                coursewareAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                GootsLog.logErrorMessage("downloadFile progress:" + downloadPercent(task));
                coursewaresBean.setProgress(downloadPercent(task));
                coursewareAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 下载学习资料。
     *
     * @param studyMaterialsBean 学习资料
     */
    private void downloadStudyMaterial(GootsMicroCourseBean.StudyMaterialsBean studyMaterialsBean) {
        // Same callbacks as downloadCourseware, updating the study-material bean and its adapter.
        if (studyMaterialsBean == null) {
            return;
        }
        ToastHelper.showToastRes(R.string.add_download);
        DownloadHelper.downloadFile(studyMaterialsBean.getUrl(), FileUtils.getMaterialDir(), FileUtils.getFileName(studyMaterialsBean.getSource_file_name()), null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                ToastHelper.showToastText("学习材料下载完成");
                studyMaterialsBean.setProgress(100);
                materialAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(BaseDownloadTask task, Throwable e) {
                ToastHelper.showToastText("学习材料下载失败");
                studyMaterialsBean.setProgress(0);
                materialAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                GootsLog.logErrorMessage("downloadFile progress:" + downloadPercent(task));
                studyMaterialsBean.setProgress(downloadPercent(task));
                materialAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 绑定个性资源Bean详情。
     *
     * @param resourcesBeanDetail 个性资源Bean详情
     */
    private void bindResourceDetail(GootsResourcesDetailBean resourcesBeanDetail) {
        if (resourcesBeanDetail == null) {
            return;
        }
        // The resourceId set here is what startPlayback reports as the played resource.
        resourceId = resourcesBeanDetail.getId();
        // title
        if (!TextUtils.isEmpty(resourcesBeanDetail.getTitle())) {
            setTitleText(resourcesBeanDetail.getTitle());
            titleView.setText(resourcesBeanDetail.getTitle());
            briefTitleView.setText(resourcesBeanDetail.getTitle());
        }
        // is good
        goodView.setVisibility(resourcesBeanDetail.isIs_excellent() ? View.VISIBLE : View.GONE);
        // rating
        String score;
        // The score comes from weightPoint, not from the detail. DecimalFormat(".0") keeps one
        // decimal and forces no integer digit, so 3.46 shows "3.5" and 0.5 shows ".5"; zero or a
        // negative value shows "0".
        if (weightPoint <= 0) {
            score = "0";
        } else {
            DecimalFormat df = new DecimalFormat(".0");
            score = df.format(weightPoint);
        }
        ratingView.setText(score);
        ratingBar.setRating(weightPoint);
        ratingBar.setPressed(false);
        // The bar here only displays the score; the user rates in the dialog.
        ratingBar.setCanRating(false);
        playCountView.setText(resourcesBeanDetail.getPlay_count() + "人看过");

        // cover and video
        if (resourcesBeanDetail.getCatalog() != null && resourcesBeanDetail.getCatalog().size() > 0) {
            // Only the first catalog entry supplies the cover and the video asset id.
            if (resourcesBeanDetail.getCatalog().get(0) != null) {
                GootsResourcesDetailBean.CatalogBean catalogBean = resourcesBeanDetail.getCatalog().get(0);
                if (TextUtils.isEmpty(catalogBean.getCover())) {
                    catalogBean.setCover("");
                }
                com.wutong.imagesharelib.ImageLoader.getInstance().load(this, catalogBean.getCover(), coverView, R.mipmap.background_replay);
                if (!TextUtils.isEmpty(catalogBean.getAsset_id())) {
                    loadVideoUrl(catalogBean.getAsset_id());
                }
            }
        }

        //Ability code 和 ability level
        if (resourcesBeanDetail.getStandards() != null && resourcesBeanDetail.getStandards().size() > 0) {
            // Scans tags until both ability and ability_level are set; until then a later tag of
            // the same type overwrites an earlier one, and the two break statements leave both
            // loops once both values are filled.
            for (GootsResourcesDetailBean.StandardsBean standard : resourcesBeanDetail.getStandards()) {
                for (GootsResourcesDetailBean.StandardsBean.TagsBean tag : standard.getTags()) {
                    if (!TextUtils.isEmpty(tag.getTag_type()) && TextUtils.equals("ability", tag.getTag_type())) {
                        abilityCode = !TextUtils.isEmpty(tag.getTag_code()) ? tag.getTag_code() : "";
                    } else if (!TextUtils.isEmpty(tag.getTag_type()) && TextUtils.equals("ability_level", tag.getTag_type())) {
                        abilityLevel = !TextUtils.isEmpty(tag.getTag_code()) ? tag.getTag_code() : "";
                    }
                    //如果abilityCode和abilityLevel不为空，终止循环
                    if (!TextUtils.isEmpty(abilityCode) && !TextUtils.isEmpty(abilityLevel)) {
                        break;
                    }
                }
                //如果abilityCode和abilityLevel不为空，终止循环
                if (!TextUtils.isEmpty(abilityCode) && !TextUtils.isEmpty(abilityLevel)) {
                    break;
                }
            }
        }
    }

    /**
     * 绑定微课Bean。
     *
     * @param microCourse 微课Bean
     */
    private void bindMicroCourse(GootsMicroCourseBean microCourse) {
        if (microCourse == null) {
            return;
        }
        // Storing the bean enables toggleFavorite, which returns at once while microCourseBean is
        // null.
        microCourseBean = microCourse;
        resourceId = microCourse.getId();
        // title
        if (!TextUtils.isEmpty(microCourse.getTitle())) {
            setTitleText(microCourse.getTitle());
            titleView.setText(microCourse.getTitle());
            briefTitleView.setText(microCourse.getTitle());
        }
        // creator
        if (!TextUtils.isEmpty(microCourse.getCreate_by())) {
            // The creator label is fetched asynchronously and then replaces any name taken from
            // the launch bean.
            loadTeacherInfo(microCourse.getCreate_by());
        }

        // is good
        goodView.setVisibility(microCourse.isIs_excellent() ? View.VISIBLE : View.GONE);
        // rating
        String score;
        if (weightPoint <= 0) {
            score = "0";
        } else {
            DecimalFormat df = new DecimalFormat(".0");
            score = df.format(weightPoint);
        }
        ratingView.setText(score);
        ratingBar.setRating(weightPoint);
        ratingBar.setPressed(false);
        ratingBar.setCanRating(false);
        playCountView.setText(microCourse.getPlay_count() + "人看过");
        if (!TextUtils.isEmpty(microCourse.getIntroduction())) {//简介
            courseBriefView.setText(microCourse.getIntroduction());
        } else {
            courseBriefView.setText(R.string.no_introduce_micro_course);
        }

        // cover and video
        if (microCourse.getContent() != null) {
            GootsMicroCourseBean.ContentBean contentBean = microCourse.getContent();
            if (TextUtils.isEmpty(contentBean.getCover())) {
                contentBean.setCover("");
            }
            com.wutong.imagesharelib.ImageLoader.getInstance().load(this, contentBean.getCover(), coverView, R.mipmap.background_replay);
            // The URL loaded here is used only once the user starts playback.
            loadVideoUrl(contentBean.getAsset_id());
        }
        if (coursewares == null) {
            coursewares = new ArrayList<>();
        }
        if (studyMaterials == null) {
            studyMaterials = new ArrayList<>();
        }
        // Entries without a URL are dropped. Each kept entry starts at 100 if its file already
        // exists locally, else at 0, and that value decides whether a tap opens or downloads it.
        if (microCourse.getCoursewares() != null) {//微课件
            coursewares.clear();
            for (GootsMicroCourseBean.CoursewaresBean cw : microCourse.getCoursewares()) {
                if (cw != null && !TextUtils.isEmpty(cw.getUrl())) {
                    cw.setProgress(isFileDownloaded(1, cw.getSource_file_name()) ? 100 : 0);
                    coursewares.add(cw);
                }
            }
        }
        // An empty list gets one placeholder row whose only field is a no-data file name, so the
        // section is not blank.
        if (coursewares.size() == 0) {//无数据
            GootsMicroCourseBean.CoursewaresBean cw = new GootsMicroCourseBean.CoursewaresBean();
            cw.setSource_file_name("暂无数据");
            coursewares.add(cw);
        }
        coursewareAdapter.notifyDataSetChanged();

        if (microCourse.getStudy_materials() != null) {//教材
            studyMaterials.clear();
            for (GootsMicroCourseBean.StudyMaterialsBean sm : microCourse.getStudy_materials()) {
                if (sm != null && !TextUtils.isEmpty(sm.getUrl())) {
                    sm.setProgress(isFileDownloaded(2, sm.getSource_file_name()) ? 100 : 0);
                    studyMaterials.add(sm);
                }
            }
        }
        // Same placeholder rule for study materials.
        if (studyMaterials.size() == 0) {//无数据
            GootsMicroCourseBean.StudyMaterialsBean sm = new GootsMicroCourseBean.StudyMaterialsBean();
            sm.setSource_file_name("暂无数据");
            studyMaterials.add(sm);
        }
        materialAdapter.notifyDataSetChanged();
    }

    /**
     * 提交有用/无用评价。
     */
    private void sendUsefulFeedback(boolean isUseful) {

        Map<String, String> params = new HashMap<>();
        // Outside a conference the session id is the fixed value hss-ai; inside one it is the
        // conference id, or empty. is_effective is sent as "1" or "0".
        params.put("session_id", fromConference ? TextUtils.isEmpty(conferenceSessionId) ? "" : conferenceSessionId : "hss-ai");
        params.put("resource_id", !TextUtils.isEmpty(microCourseId) ? microCourseId : "");
        params.put("is_effective", isUseful ? "1" : "0");
        ApiClient.createMasterService(MasterApi.class).submitUsefulFeedback(params).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success and failure are handled the same way: the answer counts as submitted
                // and, when launched from a conference, the activity closes.
                if (finishOnExit) {
                    if (fromConference) {//会议跳转中退出，否则不退出
                        finish();
                    }
                }
                submitted = true;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (finishOnExit) {
                    if (fromConference) {//会议跳转中退出，否则不退出
                        finish();
                    }
                }
                submitted = true;
            }
        });
    }

    /**
     * 提交微课难度评价。
     *
     * @param level 难度（-1、0、1）
     */
    private void setAbilityResult(int level) {
        // Writes onto the launching intent, so the caller receives the level, the watched flag,
        // the original ability code, the shifted code and the ability level with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("micro_course_level", level);
        intent.putExtra("micro_course_watched", watched);
        intent.putExtra("ability", abilityCode);

        // Easy (1) moves the leading letter up and difficult (-1) moves it down within A to C,
        // keeping only the letter: "A2" with 1 becomes "B" and "C1" with -1 becomes "B", while
        // "C3" with 1 and any code with 0 stay as they are.
        if (!TextUtils.isEmpty(abilityCode)) {
            switch (level) {
                case -1:
                    if (abilityCode.startsWith("B")) {
                        abilityCode = "A";
                    } else if (abilityCode.startsWith("C")) {
                        abilityCode = "B";
                    }
                    break;
                case 1:
                    if (abilityCode.startsWith("A")) {
                        abilityCode = "B";
                    } else if (abilityCode.startsWith("B")) {
                        abilityCode = "C";
                    }
                    break;
            }
        }
        intent.putExtra("ability_change", abilityCode);
        intent.putExtra("ability_level", abilityLevel);
        setResult(Activity.RESULT_OK, intent);
        // Setting both flags stops the dialog from reappearing and keeps the close button from
        // replacing this level with the default.
        submitted = true;
        levelChosen = true;
    }

    /**
     * 点击星星评分
     */
    private void submitRating(SimpleRatingBar ratingBar, float rating, boolean fromUser) {

        // The target is the micro-course id; the owner comes from resourcesBean only when the
        // activity was launched with a bean, otherwise it is empty. Each listener call sends one
        // star item of kind micro_course.
        EvaluateBody evaluateBody = new EvaluateBody();
        evaluateBody.setTarget(!TextUtils.isEmpty(microCourseId) ? microCourseId : "");
        evaluateBody.setTarget_owner(resourcesBean != null && !TextUtils.isEmpty(resourcesBean.getCreator_id()) ? resourcesBean.getCreator_id() : "");
        List<EvaluateBody.Evaluate> evaluateList = new ArrayList<EvaluateBody.Evaluate>();
        EvaluateBody.Evaluate evaluate = new EvaluateBody.Evaluate("micro_course", "star", rating);
        evaluateList.add(evaluate);
        evaluateBody.setItems(evaluateList);

        ApiClient.createGootsService(GootsApi.class).submitEvaluate(evaluateBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Either outcome counts as submitted, so the dialog is not offered again.
                submitted = true;
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                submitted = true;
            }
        });
    }

    /**
     * 设置全屏/非全屏布局。
     *
     * @param fullScreen 是否全屏
     */
    private void applyFullscreenLayout(boolean fullScreen) {
        // Fullscreen gives the video layout full height and hides the course panel; otherwise the
        // video height is set back to 210 dp and the panel is shown. The controls are hidden after
        // each switch.
        int visibility = fullScreen ? View.GONE : View.VISIBLE;
        if (courseLayout != null)
            courseLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (videoLayout != null) {
            if (fullScreen) {
                videoLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                videoLayout.getLayoutParams().height = DensityUtils.dp2px(210.0f);//构建布局时候没有值时候要动态设置，不然视频大小为0
            }
            videoLayout.requestLayout();
        }
        if (fullscreenButton != null) {
            fullscreenButton.setImageResource(fullScreen ? R.mipmap.icon_restore : R.mipmap.icon_full);
        }
        if (fullScreen) {
            hideAppbar();
        } else {
            showAppbar();
        }
        setControlsVisible(false);
        if (microCourseLayout != null)
            microCourseLayout.setVisibility(visibility);
    }

    /**
     * 设置控制栏是否可见。
     *
     * @param show 是否可见
     */
    private void setControlsVisible(boolean show) {
        // The top bar may appear only while the requested orientation is landscape; in any other
        // orientation it stays hidden. Showing restarts the 5-second auto-hide, and hiding cancels
        // any pending hide.
        int visibility = show ? View.VISIBLE : View.GONE;
        if (topLayout != null) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                topLayout.setVisibility(visibility);
            } else {
                topLayout.setVisibility(View.GONE);
            }
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
        if (show) {
            scheduleHideControls();
        } else {
            if (handler != null) {
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
            }
        }
    }

    /**
     * 设置视频缓冲的可见性。
     *
     * @param loading 是否可见
     */
    private void setLoadingVisible(boolean loading) {
        // Showing the spinner also hides the start button and the error layout, so retry cannot be
        // pressed while loading. Hiding touches only the spinner, so the start button stays hidden
        // after loading.
        if (loading) {
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (startButton != null && startButton.getVisibility() == View.VISIBLE) {
                startButton.setVisibility(View.GONE);
            }
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始或暂停视频播放。
     */
    private void togglePlayback() {
        // Pausing stops the progress ticks. Starting hides the cover, marks the session watched
        // and queues a tick 1 second ahead. Either way the 5-second hide countdown restarts.
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.mipmap.icon_mine_start);
            handler.removeMessages(1);
        } else {
            if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                coverView.setVisibility(View.GONE);
            }
            videoView.start();
            watched = true;
            playPauseButton.setImageResource(R.mipmap.icon_mine_pause);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        scheduleHideControls();
    }

    /**
     * 启动视频播放。
     */
    private void startPlayback() {
        // 上报播放记录（只发送一次）
        try {
            // Reports at most once, and only after resourceId is known; the watch log also needs a
            // search referrer. A play_record_body extra from the caller is used if present, else a
            // default body. Exceptions are swallowed, so reporting cannot stop playback.
            if (!recordSent && !TextUtils.isEmpty(resourceId)) {
                if (!TextUtils.isEmpty(searchRefer)) {
                    LogReporter.reportWatch(searchRefer, resourceId);
                }
                ResourcePlayRecordBody playRecordBody;
                if (getIntent().getSerializableExtra("play_record_body") != null) {
                    playRecordBody = (ResourcePlayRecordBody) getIntent().getSerializableExtra("play_record_body");
                } else {
                    playRecordBody = new ResourcePlayRecordBody("hss");
                    //有固定值传值，没有用默认
                }
                LogReporter.reportResourcePlay(resourceId, playRecordBody);
                recordSent = true;
            }
        } catch (Exception e) {
        }

        // The URI is set through message 4, which runs on a later pass of the main queue after the
        // spinner has been shown.
        setLoadingVisible(true);
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    private void toggleFavorite() {
        // Acts only on the micro-course path. onClick has already flipped the selected state, so
        // selected here means the user asked to add the favorite and unselected means remove it.
        if (microCourseBean == null) {
            return;
        }
        try {
            if (collectView.isSelected()) {
                ApiClient.createGootsService(GootsApi.class).addFavoriteResource(microCourseId).enqueue(new Callback<GootsFavoriteResourceResult>() {
                    @Override
                    public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable throwable) {
                        // A failed add sets the button back to unselected.
                        collectView.setSelected(false);
                        collectView.setText(R.string.micro_course_collect);
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            GootsFavoriteResourceResult favoriteResult = response.body();
                            // The new favorite id is kept so a later remove can send it; the
                            // result flag and CollectEvent tell other screens that favorites
                            // changed.
                            favoriteId = favoriteResult.getFavorite_id();
                            Intent intent = new Intent();
                            intent.putExtra("collect_change", true);
                            setResult(Activity.RESULT_OK, intent);
                            EventBus.getDefault().post(new CollectEvent());
                        }
                    }
                });
            } else {
                // Without a known favorite id the remove is skipped, and the button stays
                // unselected.
                if (TextUtils.isEmpty(favoriteId)) {
                    return;
                }
                ApiClient.createGootsService(GootsApi.class).deleteFavorite(favoriteId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // A failed remove restores the selected look.
                        collectView.setSelected(true);
                        collectView.setText(R.string.micro_course_collected);
                        ToastHelper.showToastRes(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Intent intent = new Intent();
                        intent.putExtra("collect_change", true);
                        setResult(Activity.RESULT_OK, intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleOrientation() {
        // Switches only between explicit portrait and landscape; any other requested orientation
        // is left unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        //切换为水平方向
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        //切换为竖直方向
        }
    }

    // from conference
    private String conferenceSessionId = "";
    /**
     * Set together with conferenceSessionId in readIntentExtras. It picks the feedback session id,
     * lets the feedback answer close the activity, and stops the close button from writing a
     * default level.
     */
    private boolean fromConference = false;

    private void scheduleHideControls() {
        // Restarts the 5-second hide countdown: controls shown at t=0 and touched again at t=3 s
        // hide at t=8 s.
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears the window fullscreen flag and restores the normal layout, landscape
        // sets the flag and goes fullscreen, and other values are ignored.
        if (newConfig == null) {
            return;
        }
        Window window = getWindow();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                applyFullscreenLayout(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                applyFullscreenLayout(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing keeps the dialog window from staying attached to a destroyed activity.
        // Clearing messages 1 to 4 and setting the handler to null stops queued ticks, hides and
        // URI loads from touching released views.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Landscape first returns to portrait and stops there; otherwise a playing video is
        // paused. If nothing was submitted and the user watched with selectLevel on, the press
        // shows the dialog, or dismisses it if it is open, instead of leaving.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
            return;
        }

        if (videoView.isPlaying()) {
            togglePlayback();
        }

        if (!submitted) {
            if (ratingDialog != null && watched && selectLevel) {
                if (!ratingDialog.isShowing()) {
                    ratingDialog.show();
                    finishOnExit = true;
                } else {
                    ratingDialog.dismiss();
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen buttons and the dialog buttons, since the dialogs were built
        // with this activity as their click listener.
        switch (v.getId()) {

            case R.id.retry:
            case R.id.start:
                startPlayback();
                break;
            case R.id.restart_or_pause_white:
                // Before preparation the video cannot pause and is not playing, so the button
                // falls back to startPlayback.
                if (videoView.canPause() || videoView.isPlaying()) {
                    togglePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.tv_collect://收藏
                // The button flips and shows its toast before the request; toggleFavorite reverts
                // it on a network failure.
                collectView.setSelected(!collectView.isSelected());
                ToastHelper.showToastText(collectView.isSelected() ? "收藏成功" : "收藏已取消");
                collectView.setText(collectView.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                toggleFavorite();
                break;
            case R.id.fullscreen_white:
                toggleOrientation();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_easy:
                // Easy sends 1, moderate 0 and difficult -1, which setAbilityResult uses to shift
                // the ability letter.
                setAbilityResult(1);
                break;
            case R.id.tv_moderate:
                setAbilityResult(0);
                break;
            case R.id.tv_difficult:
                setAbilityResult(-1);
                break;
            case R.id.iv_close:
                // Outside a conference, closing the dialog without a choice counts as a "moderate"
                // (0) answer so the caller still receives a result.
                if (!fromConference && !levelChosen) {
                    setAbilityResult(0);
                }
                if (finishOnExit) {
                    finish();
                }
                break;
            case R.id.tv_useful:
                sendUsefulFeedback(true);
                break;
            case R.id.tv_unuseful:

                sendUsefulFeedback(false);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // show cover
        if (coverView != null) {
            // Completion restores the look before playback: cover and start button shown, position
            // and bars back to zero, ticks stopped.
            coverView.setVisibility(View.VISIBLE);
        }
        // 显示开始按钮
        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
        }
        // reset play icon
        playPauseButton.setImageResource(R.mipmap.icon_mine_start);
        // reset seek
        videoView.seekTo(0);
        // reset progress
        seekBar.setProgress(0);
        bottomProgressBar.setProgress(0);
        // reset current time progress
        currentTimeView.setText(DateUtils.formatDuration(videoView.getCurrentPosition()));
        // 停止进度更新
        handler.removeMessages(1);

        // Leaves landscape before deciding on the dialog.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        }

        if (!submitted) {
            // With selectLevel on, a watched session with nothing submitted gets the rating dialog
            // through message 3 one second later.
            if (watched && selectLevel) {
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // show error
        if (errorLayout != null) {
            // The error layout carries the retry button, which runs startPlayback again.
            errorLayout.setVisibility(View.VISIBLE);
        }
        setLoadingVisible(false);
        // Returning true reports the error as handled to the player.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setLoadingVisible(false);
        // set max progress
        int maxProgress = videoView.getDuration();
        seekBar.setMax(maxProgress);
        totalTimeView.setText(DateUtils.formatDuration(maxProgress));
        currentTimeView.setText(DateUtils.formatDuration(videoView.getCurrentPosition()));
        bottomProgressBar.setMax(maxProgress);
        // update progress
        handler.sendEmptyMessage(1);
        setControlsVisible(false);
        togglePlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the tick's setProgress calls arrive with fromUser false, so they
        // do not loop back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holding the thumb cancels the auto-hide; releasing it re-arms the 5-second hide.
        if (handler != null && handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }
}
