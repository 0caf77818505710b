/*
 * Plays one micro-course video above a two-tab pager (course introduction and discussion) and,
 * once it has been watched, collects either a difficulty level or a useful/not-useful vote.
 * readIntentExtras reads the course from a serialized bean or from separate extras, builds the
 * tabs and dialog, then picks a request chain: micro-course, then resource detail, then the video
 * URL lookup. Those answers fill videoUrl, fallbackUrl, courseId and the ability tags. The start
 * button later feeds those URLs to the player. One Handler drives the progress ticks, the
 * controller auto-hide, the delayed rating popup and the start of loading. The level choice goes
 * back to the caller through setResult.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.TabLayoutUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.google.android.material.tabs.TabLayout;
import com.netease.yunxin.kit.alog.ALog;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicroCourseDetail2Activity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for the single handler. Each is also removed by code in onDestroy before the
     * handler is dropped.
     */
    private static final int MSG_TIME_INCREMENT = 1;
    private static final int MSG_HIDE_CONTROLLER = 2;
    private static final int MSG_POPUP_RATING_DIALOG = 3;
    private static final int MSG_DELAY_PLAY = 4;
    /**
     * Milliseconds the playback controls stay visible after being shown or touched before
     * MSG_HIDE_CONTROLLER hides them.
     */
    private static final int HIDE_CONTROLLER_DELAY = 5000;

    /**
     * Set the first time togglePlayback starts the video. It gates the rating popup on completion
     * and on back, and it is sent back in the result.
     */
    private boolean watched = false;
    /**
     * Read from the "select_level" extra. Only when it is true does completion or back offer the
     * rating dialog.
     */
    private boolean selectLevel = false;
    /**
     * Checked before finishing after a feedback answer or a dialog close. Nothing in this class
     * assigns it false, and onBackPressed sets it true again.
     */
    private boolean shouldFinish = true;
    /**
     * Becomes true once a level result is set or a rating or feedback request has answered. After
     * that, neither completion nor back shows the dialog again.
     */
    private boolean resultSet = false;
    /**
     * Set by finishWithResult. It stops the dialog's close button from overwriting an explicit
     * choice with level 0.
     */
    private boolean levelChosen = false;
    private LinearLayout courseLayout;
    private RelativeLayout videoLayout;
    private CourseVideoView videoView;
    private ImageView coverImage, fullscreenButton, startButton, backButton;
    private LinearLayout loadingView;
    private LinearLayout errorLayout;
    private TextView retryText, currentTimeText, totalTimeText;
    private LinearLayout bottomControls, topLayout;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private ProgressBar bottomProgressBar;
    private Dialog dialog;
    private TextView titleView;
    private String videoUrl = "";
    private RelativeLayout contentLayout;
    private GootsResourcesBean microCourseBean;
    private String resourceId = "";
    private String assetId = "";
    private float weightedPoint = 0;
    private boolean recordSent = false;
    private String searchRefer = "";
    private String courseId = "";
    private String uploadOrigin = "";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int[] tabTitles = {R.string.course_info, R.string.discuss};
    private List<Fragment> fragments = new ArrayList<>();
    private MicroCourseDetailIntroduceFragment introduceFragment;
    private MicroCourseDetailDiscussFragment discussFragment;
    private View layerView;
    private LinearLayout bottomLayout;
    private EditText discussEditText;
    private MicroReplyBean replyTarget;
    private int inputOffset;
    /**
     * Runs on the thread that creates the activity, so every branch may touch views. After
     * onDestroy the field is null, which is why most other call sites check it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Copies the player position in milliseconds into the seek bar, the thin progress
                // bar and the time label. It then reposts itself one second later. The remove call
                // first keeps at most one tick queued, so repeated starts cannot double the rate.
                case MSG_TIME_INCREMENT:
                    int currentPosition = videoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    bottomProgressBar.setProgress(currentPosition);
                    currentTimeText.setText(DateUtils.formatDuration(currentPosition));
                    handler.removeMessages(MSG_TIME_INCREMENT);
                    handler.sendEmptyMessageDelayed(MSG_TIME_INCREMENT, 1000);
                    break;
                case MSG_HIDE_CONTROLLER:
                    setControlsVisible(false);
                    break;

                // Shows the dialog built in readIntentExtras if it is not already on screen.
                // onCompletion posts this one second after the video ends.
                case MSG_POPUP_RATING_DIALOG:
                    /** 完播弹出评分 */
                    handler.removeMessages(MSG_POPUP_RATING_DIALOG);
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                // Playback source order: the URL from the intent bean or the video lookup first,
                // then the catalog URL found by bindResourceDetail. With neither, the spinner is
                // hidden and a toast says there is no video. Setting a URI leads to onPrepared,
                // which starts the video.
                case MSG_DELAY_PLAY:
                    /** 处理播放延时 */
                    if (!TextUtils.isEmpty(videoUrl)) {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                    } else if (!TextUtils.isEmpty(fallbackUrl)) {
                        videoView.setVideoURI(Uri.parse(fallbackUrl));
                    } else {
                        setLoadingVisible(false);
                        ToastHelper.showToastText("当前微课无视频");
                    }
                    break;
            }
        }
    };

    /**
     * bindViews must run first, because readIntentExtras calls setupViews and starts requests that
     * write into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_micro_course_detail2);
        ActivityHelper.configure(this);
        bindViews();
        readIntentExtras();
    }

    /**
     * Called from readIntentExtras after resourceId and weightedPoint are read, because the
     * fragment factories below take those values. The adapter is attached before the fragments
     * list is filled. This works only because the pager asks the adapter for pages later, on
     * layout.
     */
    private void setupViews() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabPagerAdapter adapter = new TabPagerAdapter(((BaseSwipeBackActivity) context2).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps the neighbouring page alive. With only two tabs, both fragments stay created while
        // the pager lives.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // The first child of the TabLayout is treated as the strip that holds the tab views. It
        // gets a vertical divider between tabs and 42-unit indicator margins.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabStrip.setDividerDrawable(ContextCompat.getDrawable(context2, R.drawable.vertical_line_shape));
        tabStrip.setDividerPadding(DensityUtils.dp2px(14));
        TabLayoutUtils.setIndicatorMargin(tabLayout, 42, 42);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The comment input bar is shown only on page 1, the discussion tab, and hidden on
                // the introduction tab.
                bottomLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        discussEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is only whitespace is wiped to empty. The watcher removes itself
                // around setText, because the setText call would otherwise fire onTextChanged
                // again inside this call.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    discussEditText.removeTextChangedListener(this);
                    discussEditText.setText("");
                    discussEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        discussEditText.setOnEditorActionListener(this::sendComment);
        discussEditText.setOnTouchListener(this::onDiscussTouch);
        // While the keyboard is up, the transparent layer covers the screen so a tap outside
        // dismisses it. Hiding resets inputOffset and drops focus from the input.
        KeyboardUtils.setKeyboardListener(context2, discussEditText, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShow() {
                layerView.setVisibility(View.VISIBLE);
                discussEditText.setFocusable(true);
                discussEditText.setFocusableInTouchMode(true);
                discussEditText.requestFocus();
                discussEditText.findFocus();
            }

            @Override
            public void onKeyboardHide() {
                layerView.setVisibility(View.GONE);
                inputOffset = 0;
                discussEditText.clearFocus();
            }
        });
        layerView.setOnClickListener(this::onLayerClick);
        // After a rotation or process restore the pager shows the restored fragments, so those are reused.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            // Restored instances are picked by type, so a fragment that survived a rotation is
            // kept instead of a second copy being created.
            if (restored instanceof MicroCourseDetailIntroduceFragment) introduceFragment = (MicroCourseDetailIntroduceFragment) restored;
            if (restored instanceof MicroCourseDetailDiscussFragment) discussFragment = (MicroCourseDetailDiscussFragment) restored;
        }
        // Page order matters: index 0 must be the introduction and index 1 the discussion,
        // matching tabTitles and the page-1 check in onPageSelected.
        if (introduceFragment == null) introduceFragment = MicroCourseDetailIntroduceFragment.newInstance(resourceId, weightedPoint);
        fragments.add(introduceFragment);
        if (discussFragment == null) discussFragment = MicroCourseDetailDiscussFragment.newInstance(resourceId);
        // A reply picked inside the discussion tab is routed back here so the shared input at the
        // bottom of the screen can target it.
        discussFragment.setListener(bean -> setReplyTarget(bean));
        fragments.add(discussFragment);
    }

    /**
     * Looks up every view and registers this activity as the click, seek bar and player listener.
     * If any of this throws, the activity asks to finish.
     */
    private void bindViews() {
        try {
            courseLayout = findViewById(R.id.ll_course);
            videoLayout = findViewById(R.id.rl_video);
            videoView = findViewById(R.id.video_view);
            coverImage = findViewById(R.id.cover);
            loadingView = findViewById(R.id.loading_view);
            errorLayout = findViewById(R.id.error_load);
            retryText = findViewById(R.id.retry);
            bottomControls = findViewById(R.id.layout_bottom_white);
            playPauseButton = findViewById(R.id.restart_or_pause_white);
            seekBar = findViewById(R.id.seek_bar);
            currentTimeText = findViewById(R.id.tv_current);
            totalTimeText = findViewById(R.id.tv_total);
            fullscreenButton = findViewById(R.id.fullscreen_white);
            bottomProgressBar = findViewById(R.id.bottom_progressbar);
            topLayout = findViewById(R.id.layout_top);
            titleView = findViewById(R.id.tv_title);
            backButton = findViewById(R.id.back);
            startButton = findViewById(R.id.start);
            contentLayout = findViewById(R.id.rl_content);
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.viewpager);
            layerView = findViewById(R.id.view_layer);
            bottomLayout = findViewById(R.id.rl_bottom);
            discussEditText = findViewById(R.id.edt_discuss);
            startButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            retryText.setOnClickListener(this);
            backButton.setOnClickListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setTapListener(tapListener);
            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception ignored) {
            finish();
        }
    }

    /**
     * Editor action handler for the comment box. Empty or blank text returns true, which consumes
     * the action and sends nothing. Otherwise, only the Send action posts the message through the
     * discussion fragment, with the current reply target (null for a top-level comment). It then
     * clears the input, the target and the hint.
     */
    private boolean sendComment(TextView v, int actionId, KeyEvent event) {
        String message = discussEditText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(message)) {
            discussFragment.sendReply(message, replyTarget);
            KeyboardUtils.hideKeyboard(discussEditText, context2);
            discussEditText.setText("");
            replyTarget = null;
            discussEditText.setHint(R.string.course_chat_after_class_hint);
        }

        return false;
    }

    /**
     * 点击回复EditText软键盘处理
     */
    private boolean onDiscussTouch(View view, MotionEvent event) {
        // Only the first touch-down event acts. Returning false lets the EditText still handle the
        // touch itself for caret placement and focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            layerView.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(discussEditText, context2);
        }
        return false;
    }

    /**
     * 蒙层点击处理
     */
    private void onLayerClick(View view) {
        // A reply target is kept while a draft is typed. Only an empty box resets it and restores
        // the default hint, so dismissing the keyboard does not lose who is being replied to.
        if (TextUtils.isEmpty(discussEditText.getText().toString())) {
            replyTarget = null;
            discussEditText.setHint(R.string.course_chat_after_class_hint);
        }
        KeyboardUtils.hideKeyboard(discussEditText, context2);
    }

    /**
     * Remembers the comment being answered and puts the replied-to user's name in the hint. It
     * then focuses the box and raises the keyboard together with the dismiss layer.
     */
    private void setReplyTarget(MicroReplyBean bean) {
        replyTarget = bean;
        discussEditText.setHint("回复 " + replyTarget.getUserName() + ":");
        discussEditText.setFocusable(true);
        discussEditText.setFocusableInTouchMode(true);
        discussEditText.requestFocus();
        layerView.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(discussEditText, context2);
    }

    /**
     * Posts one star item for this resource and its creator. Missing ids are sent as empty
     * strings. Either answer, success or failure, marks resultSet so the rating dialog is not
     * offered again.
     */
    private void submitRating(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
        EvaluateBody evaluateBody = new EvaluateBody();
        evaluateBody.setTarget(TextUtils.isEmpty(resourceId) ? "" : resourceId);
        evaluateBody.setTarget_owner(microCourseBean != null && !TextUtils.isEmpty(microCourseBean.getCreator_id()) ? microCourseBean.getCreator_id() : "");
        List<EvaluateBody.Evaluate> items = new ArrayList<>();
        items.add(new EvaluateBody.Evaluate("micro_course", "star", rating));
        evaluateBody.setItems(items);
        ApiClient.createApi(GootsApi.class).submitEvaluate(evaluateBody).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                resultSet = true;
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable error) {
                resultSet = true;
            }
        });
    }

    /**
     * First step of the "video" chain. A usable body binds title, cover and video id. A failed
     * call, a non-2xx status or an empty body all fall back to the resource detail request.
     */
    private void loadMicroCourse() {
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        ApiClient.createGootsApi(ResourceApi.class).getMicroCourse(resourceId)
                .enqueue(new Callback<GootsMicroCourseBean>() {
                    @Override
                    public void onResponse(Call<GootsMicroCourseBean> call, Response<GootsMicroCourseBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            bindMicroCourse(response.body());
                        } else {
                            loadResourceDetail();
                        }
                    }

                    @Override
                    public void onFailure(Call<GootsMicroCourseBean> call, Throwable error) {
                        loadResourceDetail();
                    }
                });
    }

    /**
     * Asks for the playable URLs of one video id, adding upload_origin when a bind step has stored
     * one. This only fills videoUrl. Nothing plays until the start button posts MSG_DELAY_PLAY,
     * and failure or an empty list just clear videoUrl and hide the spinner.
     */
    private void loadVideoUrl(String videoId) {
        Map<String, String> params = new HashMap();
        params.put("video_id", videoId);
        if (!TextUtils.isEmpty(uploadOrigin)) {
            params.put("upload_origin", uploadOrigin);
        }
        ApiClient.createApi(ResourceApi.class).getVideoUrls(params)
                .enqueue(new Callback<List<GootsResourcesVideoBean>>() {
                    @Override
                    public void onFailure(Call<List<GootsResourcesVideoBean>> call, Throwable error) {
                        videoUrl = null;
                        setLoadingVisible(false);
                    }

                    @Override
                    public void onResponse(Call<List<GootsResourcesVideoBean>> call, Response<List<GootsResourcesVideoBean>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<GootsResourcesVideoBean> beanList = response.body();
                            // An empty list leaves videoUrl null, so MSG_DELAY_PLAY will try
                            // fallbackUrl instead.
                            if (beanList.size() == 0) {
                                videoUrl = null;
                                setLoadingVisible(false);
                                return;
                            }
                            // take the first url found; otherwise fall back to type 6, then to any bean
                            int type = 2;
                            // Both branches copy the bean's first URL, so this loop stops at the
                            // first bean in list order whose first URL is non-empty. For example,
                            // beans [type 6 with ["a"], type 2 with ["b"]] give "a".
                            for (GootsResourcesVideoBean videoBean : beanList) {
                                if (videoBean.getType() == type) {
                                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                        for (String url : videoBean.getUrls()) {
                                            videoUrl = url;
                                            break;
                                        }
                                    }
                                } else {
                                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                        for (String url : videoBean.getUrls()) {
                                            videoUrl = url;
                                            break;
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    break;
                                }
                            }
                            type = 6;
                            // The remaining passes run only while videoUrl is null, which happens
                            // only after an earlier failure in this class assigned null.
                            if (videoUrl == null) {
                                for (GootsResourcesVideoBean videoBean : beanList) {
                                    if (videoBean.getType() == type) {
                                        if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                            for (String url : videoBean.getUrls()) {
                                                videoUrl = url;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (videoUrl == null) {
                                for (GootsResourcesVideoBean videoBean : beanList) {
                                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                                        for (String url : videoBean.getUrls()) {
                                            videoUrl = url;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Second step of the chain, also reached directly for non-video assets. Without a usable body,
     * the asset id from the intent, if any, goes straight to the URL lookup.
     */
    private void loadResourceDetail() {
        ApiClient.createGootsApi(ResourceApi.class).getResource(resourceId).enqueue(new Callback<GootsResourcesDetailBean>() {
            @Override
            public void onFailure(Call<GootsResourcesDetailBean> call, Throwable error) {
                videoUrl = null;
                setLoadingVisible(false);
            }

            @Override
            public void onResponse(Call<GootsResourcesDetailBean> call, Response<GootsResourcesDetailBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesDetailBean detailBean = response.body();
                    bindResourceDetail(detailBean);
                } else if (!TextUtils.isEmpty(assetId)) {
                    loadVideoUrl(assetId);
                }
            }
        });
    }

    private void readIntentExtras() {
        String assetType = "";
        /** 微课 */
        if (getIntent().getSerializableExtra("micro_course") != (GootsResourcesBean) null) {
            // The serialized bean takes priority over the individual string extras. Its own URL,
            // if present, is used as videoUrl, so the video can play even before the lookup
            // answers.
            microCourseBean = (GootsResourcesBean) getIntent().getSerializableExtra("micro_course");
            if (microCourseBean != null && !TextUtils.isEmpty(microCourseBean.getId())) {
                resourceId = microCourseBean.getId();
                if (!TextUtils.isEmpty(microCourseBean.getUrl())) {
                    videoUrl = microCourseBean.getUrl();
                }
                weightedPoint = microCourseBean.getWeighted_point();
                if (!TextUtils.isEmpty(microCourseBean.getCreator_real_name())) {
                    String creatorName = microCourseBean.getCreator_real_name();
                }
                if (!TextUtils.isEmpty(microCourseBean.getAsset_id())) {
                    assetId = microCourseBean.getAsset_id();
                }
                if (!TextUtils.isEmpty(microCourseBean.getAsset_type())) {
                    assetType = microCourseBean.getAsset_type();
                }
                String origin = "";
                if (!TextUtils.isEmpty(microCourseBean.getOrigin())) {
                    origin = microCourseBean.getOrigin();
                }
            }
            // Logs the resolved resource id, which may still be empty if the bean had no id.
            ALog.i("TAGmicroID", resourceId);
        } else {
            // Without a bean, each string extra replaces its default only when it is non-empty.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("micro_lesson_id"))) {
                resourceId = getIntent().getStringExtra("micro_lesson_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
                assetId = getIntent().getStringExtra("asset_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_type"))) {
                assetType = getIntent().getStringExtra("asset_type");
            }
            String origin = "";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("origin"))) {
                origin = getIntent().getStringExtra("origin");
            }
            // weight_point arrives as a double and is narrowed to float before it reaches the
            // introduction fragment.
            weightedPoint = (float) getIntent().getDoubleExtra("weight_point", 0.0);
        }
        // Read before the dialog is chosen below. onCompletion and onBackPressed check it together
        // with watched.
        selectLevel = getIntent().getBooleanExtra("select_level", false);
        // A non-empty meeting id switches the whole screen to feedback mode: the "useful" dialog
        // replaces the level dialog, and reportFeedback tags its request with this id.
        conferenceId = getIntent().getStringExtra("conference_history_drawing_id");
        // Must come after resourceId and weightedPoint are final and before the requests below.
        // Their callbacks call the introduction fragment that setupViews creates.
        setupViews();
        conferenceMode = !TextUtils.isEmpty(conferenceId);
        // The dialogs take this activity as their click listener. Their buttons land in onClick as
        // tv_easy, tv_moderate, tv_difficult, tv_useful, tv_unuseful or iv_close.
        if (conferenceMode) {
            dialog = DialogUtils.showMicroCourseUsefulDialog(this, this);
        } else {
            dialog = DialogUtils.showMicroCourseLevelDialog(this, this, ratingListener);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("search_refer"))) {
            searchRefer = getIntent().getStringExtra("search_refer");
        }
        // Only asset_type "video" uses the micro-course request. Any other type with a resource id
        // uses the resource detail request, and an asset id alone goes straight to the URL lookup.
        // With none of these, nothing is requested. The answers bind the introduction tab, whose view
        // the pager creates on its first layout, so these two requests go out once the pager is laid out.
        if (TextUtils.equals(assetType, "video")) {
            viewPager.post(this::loadMicroCourse);
        } else if (!TextUtils.isEmpty(resourceId)) {
            viewPager.post(this::loadResourceDetail);
        } else if (!TextUtils.isEmpty(assetId)) {
            loadVideoUrl(assetId);
        }
    }

    /**
     * Stores the result in the launching intent: level 1 (easy), 0 (moderate) or -1 (difficult),
     * the watched flag, and both the old and the shifted ability. The activity is not finished
     * here. Only the close button or back does that.
     */
    private void finishWithResult(int resultLevel) {
        Intent intent = getIntent();
        intent.putExtra("micro_course_level", resultLevel);
        // The ability extra holds the value before the shift. ability_change below holds the value
        // after it.
        intent.putExtra("micro_course_watched", watched);
        intent.putExtra("ability", ability);
        if (!TextUtils.isEmpty(ability)) {
            // Easy moves one step up and difficult one step down, matched on the first letter
            // only. For example, "B2" with 1 gives "B" to "C" as "C", and "B2" with -1 gives "A".
            // "C…" with 1, "A…" with -1 and level 0 stay unchanged. The field itself is updated,
            // so a second call shifts from the new value.
            switch (resultLevel) {
                case 1:
                    if (ability.startsWith("A")) {
                        ability = "B";
                    } else if (ability.startsWith("B")) {
                        ability = "C";
                    }
                    break;
                case -1:
                    if (ability.startsWith("B")) {
                        ability = "A";
                    } else if (ability.startsWith("C")) {
                        ability = "B";
                    }
                    break;
            }
        }
        intent.putExtra("ability_change", ability);
        intent.putExtra("ability_level", abilityLevel);
        setResult(Activity.RESULT_OK, intent);
        resultSet = true;
        levelChosen = true;
    }

    /**
     * A single tap on the video flips the controls between shown and hidden. Showing them also
     * restarts the auto-hide timer inside setControlsVisible.
     */
    private CourseVideoView.OnTapListener tapListener = new CourseVideoView.OnTapListener() {
        @Override
        public void onSingleTap(MotionEvent event) {
            GootsLog.d("MicroCourseDetailActivity onSingleTap:" + bottomControls.getVisibility());
            if (bottomControls.getVisibility() == View.VISIBLE) {
                setControlsVisible(false);
            } else {
                setControlsVisible(true);
            }
        }
    };
    private SimpleRatingBar.OnRatingBarChangeListener ratingListener = (ratingBar, rating, fromUser) -> submitRating(ratingBar, rating, fromUser);

    /**
     * Sends the useful or not-useful vote. session_id is the meeting id in feedback mode and
     * "hss-ai" otherwise. After either answer, feedback mode finishes the screen and resultSet
     * stops further prompts.
     */
    private void reportFeedback(boolean useful) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", conferenceMode ? (TextUtils.isEmpty(conferenceId) ? "" : conferenceId) : "hss-ai");
        params.put("resource_id", !TextUtils.isEmpty(resourceId) ? resourceId : "");
        params.put("is_effective", useful ? "1" : "0");
        ApiClient.createMasterApi(MasterApi.class).createGuideFeedback(params).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                if (shouldFinish && conferenceMode) {
                    finish();
                }
                resultSet = true;
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable error) {
                if (shouldFinish && conferenceMode) {
                    finish();
                }
                resultSet = true;
            }
        });
    }

    /**
     * Receives clicks both from the player controls and from the dialog buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.fullscreen_white:
                toggleOrientation();
                break;
            // The three level buttons map to 1, 0 and -1, which finishWithResult turns into a
            // result intent and an ability shift.
            case R.id.tv_easy:
                finishWithResult(1);
                break;
            case R.id.tv_moderate:
                finishWithResult(0);
                break;
            case R.id.tv_difficult:
                finishWithResult(-1);
                break;
            case R.id.tv_useful:
                reportFeedback(true);
                break;
            case R.id.tv_unuseful:
                reportFeedback(false);
                break;
            // In feedback mode the close button finishes directly, with no result set here.
            case R.id.iv_close:
                // In rating mode, closing the dialog without a choice records level 0, so the caller
                // gets a result.
                if (!conferenceMode && !levelChosen) {
                    finishWithResult(0);
                }
                if (shouldFinish) {
                    finish();
                }
                break;
            // Start and retry both reload the source from scratch. Retry is the link inside the
            // error layout that onError shows.
            case R.id.start:
            case R.id.retry:
                startPlayback();
                break;
            case R.id.restart_or_pause_white:
                // A player that can neither pause nor is playing has no source loaded yet, so the
                // full load is used instead of resume.
                if (!videoView.canPause() && !videoView.isPlaying()) {
                    startPlayback();
                } else {
                    togglePlayback();
                }
                break;
        }
    }

    /**
     * Sends the watch and play logs at most once per screen. It waits until a bind step has set
     * courseId, and the search log goes out only when a search_refer extra came in. The loading
     * spinner then shows, and the handler resolves the URL.
     */
    private void startPlayback() {
        try {
            if (!recordSent && !TextUtils.isEmpty(courseId)) {
                if (!TextUtils.isEmpty(searchRefer)) {
                    LogReporter.reportWatch(searchRefer, courseId);
                }
                LogReporter.reportResourcePlay(courseId, new ResourcePlayRecordBody());
                recordSent = true;
            }
        } catch (Exception e) {
            // a failed report does not stop playback
        }
        // Showing the spinner also hides the start button and any earlier error panel.
        setLoadingVisible(true);
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DELAY_PLAY);
        }
    }

    /**
     * Flips only between explicit portrait and landscape requests. If the requested orientation is
     * anything else, such as unspecified, this does nothing.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Resets the player to its start-screen look: cover, start button, position 0 and a stopped
     * tick. A landscape view returns to portrait.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
        }
        playPauseButton.setImageResource(R.mipmap.icon_mine_start);
        videoView.seekTo(0);
        seekBar.setProgress(0);
        bottomProgressBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(videoView.getCurrentPosition()));
        handler.removeMessages(MSG_TIME_INCREMENT);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        }
        // The level prompt pops up one second after the end, only if no result exists yet, levels
        // are requested and play was started at least once.
        if (!resultSet && selectLevel && watched) {
            handler.sendEmptyMessageDelayed(MSG_POPUP_RATING_DIALOG, 1000);
        }
    }

    /**
     * Returning true marks the error as handled, so the platform does not also call onCompletion.
     * The user sees the error panel with the retry link.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        setLoadingVisible(false);
        return true;
    }

    /**
     * Runs after MSG_DELAY_PLAY set a URI. Bar maxima are the duration in milliseconds, so tick
     * positions map one-to-one onto progress. For example, a 90 000 ms video at 45 000 ms shows
     * half.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        setLoadingVisible(false);
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        totalTimeText.setText(DateUtils.formatDuration(duration));
        currentTimeText.setText(DateUtils.formatDuration(videoView.getCurrentPosition()));
        bottomProgressBar.setMax(duration);
        handler.sendEmptyMessage(MSG_TIME_INCREMENT);
        // Controls start hidden. togglePlayback then finds the player not playing, so it starts it
        // and sets watched.
        setControlsVisible(false);
        togglePlayback();
    }

    /**
     * Only drags by the user seek. Progress set by the one-second tick arrives with fromUser
     * false, so it does not seek back into the player.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    /**
     * While the thumb is held, any pending auto-hide is cancelled so the bar cannot vanish
     * mid-drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (handler != null && handler.hasMessages(MSG_HIDE_CONTROLLER)) {
            handler.removeMessages(MSG_HIDE_CONTROLLER);
        }
    }

    /**
     * On release the controls hide again after the usual five seconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Landscape goes full screen by window flag and hides everything but the video. Portrait
     * undoes both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyFullscreenLayout(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyFullscreenLayout(true);
        }
    }

    /**
     * In full screen the video area fills the screen and the tab area is GONE. Otherwise the video
     * is 210 dp tall and the tab area is visible again. The controls are hidden after either
     * change.
     */
    private void applyFullscreenLayout(boolean fullscreen) {
        int gone = 8;
        if (fullscreen) {
            gone = View.GONE;
        } else {
            gone = View.VISIBLE;
        }
        if (courseLayout != null) {
            courseLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (videoLayout != null) {
            if (fullscreen) {
                videoLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                videoLayout.getLayoutParams().height = DensityUtils.dp2px(210);
            }
            videoLayout.requestLayout();
        }
        if (fullscreenButton != null) {
            fullscreenButton.setImageResource(fullscreen ? R.mipmap.icon_restore : R.mipmap.icon_full);
        }
        // 隐藏标题栏
        if (fullscreen) {
            hideAppbar();
        } else {
            showAppbar();
        }
        setControlsVisible(false);
        if (contentLayout != null) {
            contentLayout.setVisibility(gone);
        }
    }

    /**
     * The top bar with back button and title appears only when landscape was requested. In
     * portrait it is kept GONE even when the bottom controls show.
     */
    private void setControlsVisible(boolean show) {
        int visibility = show ? LinearLayout.VISIBLE : LinearLayout.GONE;
        if (topLayout != null) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                topLayout.setVisibility(visibility);
            } else {
                topLayout.setVisibility(LinearLayout.GONE);
            }
        }
        if (bottomControls != null) {
            bottomControls.setVisibility(visibility);
        }
        // Showing restarts the five-second auto-hide, while hiding cancels any pending hide
        // message.
        if (show) {
            resetHideTimer();
        } else if (handler != null && handler.hasMessages(MSG_HIDE_CONTROLLER)) {
            handler.removeMessages(MSG_HIDE_CONTROLLER);
        }
    }

    /**
     * Drops any pending hide so the five seconds are counted again from this call.
     */
    private void resetHideTimer() {
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(MSG_HIDE_CONTROLLER)) {
            handler.removeMessages(MSG_HIDE_CONTROLLER);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
    }

    /**
     * Each visibility change is made only when the state differs, so repeated calls are harmless.
     */
    private void setLoadingVisible(boolean visible) {

        if (visible) {
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(LinearLayout.VISIBLE);
            }
            if (startButton != null && startButton.getVisibility() == View.VISIBLE) {
                startButton.setVisibility(View.GONE);
            }
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            // Hiding only removes the spinner. The start button and error panel stay as they are.
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(LinearLayout.GONE);
            }
        }
    }

    /**
     * Pause stops the tick. Start hides the cover, marks the course as watched and restarts the
     * tick one second later. Either way the controls' hide timer starts over.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.mipmap.icon_mine_start);
            handler.removeMessages(MSG_TIME_INCREMENT);
        } else {
            if (coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
                coverImage.setVisibility(View.GONE);
            }
            videoView.start();
            // This is the only place that sets watched, so simply opening the screen never
            // triggers the rating prompt.
            watched = true;
            playPauseButton.setImageResource(R.mipmap.icon_mine_pause);
            handler.sendEmptyMessageDelayed(MSG_TIME_INCREMENT, 1000);
        }
        // Called after each play or pause so the controls stay up five seconds from the latest
        // press.
        resetHideTimer();
    }

    /**
     * Back first leaves landscape. In portrait it pauses playback. If the level prompt is still
     * owed, back opens the dialog or dismisses an open one instead of leaving. Otherwise it leaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        } else {
            if (videoView.isPlaying()) {
                togglePlayback();
            }
            /** 选择无变化时 不弹出评级 */
            if (!resultSet && dialog != null && watched && selectLevel) {
                if (!dialog.isShowing()) {
                    dialog.show();
                    shouldFinish = true;
                } else {
                    dialog.dismiss();
                }
            } else {
                // Reached when a result already exists, the video was never started, levels are
                // not requested, or no dialog was built.
                super.onBackPressed();
            }
        }
    }

    /**
     * Pending messages are cleared before the handler is nulled, because their handling reads
     * videoView, which is released right after.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(MSG_TIME_INCREMENT);
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            handler.removeMessages(MSG_POPUP_RATING_DIALOG);
            handler.removeMessages(MSG_DELAY_PLAY);
            handler = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    /**
     * ================================================================================================
     * 会议评价
     */
    private boolean conferenceMode = false;
    /**
     * Meeting id from the intent. It stays as read, and readIntentExtras sets the feedback-mode
     * flag above from whether it is empty.
     */
    private String conferenceId = "";

    /**
     * Handles a micro-course answer. It stores upload_origin first, because loadVideoUrl reads it
     * when building the request. courseId is stored for the play logs.
     */
    private void bindMicroCourse(GootsMicroCourseBean bean) {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getUpload_origin())) {
                uploadOrigin = bean.getUpload_origin();
            }
            courseId = bean.getId();
            if (!TextUtils.isEmpty(bean.getTitle())) {
                setTitleText(bean.getTitle());
                titleView.setText(bean.getTitle());
            }
            if (bean.getContent() != null) {
                GootsMicroCourseBean.ContentBean contentBean = bean.getContent();
                // An empty cover is replaced by "" before loading, so the image loader falls back
                // to its placeholder.
                if (TextUtils.isEmpty(contentBean.getCover())) {
                    contentBean.setCover("");
                }
                ImageLoader.getInstance().loadImage(this, contentBean.getCover(), coverImage, R.mipmap.background_replay);
                loadVideoUrl(contentBean.getAsset_id());
            }
            // introduceFragment is always set by setupViews before any request is sent, so it is
            // not null here.
            introduceFragment.bindMicroCourse(bean);
        }
    }

    /**
     * Handles a resource detail answer: title, cover, a direct catalog URL, a video id to look up,
     * and the ability tags used by the level result.
     */
    private void bindResourceDetail(GootsResourcesDetailBean bean) {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getUpload_origin())) {
                uploadOrigin = bean.getUpload_origin();
            }
            courseId = bean.getId();
            if (!TextUtils.isEmpty(bean.getTitle())) {
                setTitleText(bean.getTitle());
                titleView.setText(bean.getTitle());
            }
            if (bean.getCatalog() != null && bean.getCatalog().size() > 0 && bean.getCatalog().get(0) != null) {
                GootsResourcesDetailBean.CatalogBean fallbackCatalog = null;
                String coverUrl = "";
                String fallbackAssetId = "";
                // Each of cover, URL and asset id comes from the first catalog entry where that
                // value is non-empty, so they may come from different entries. The scan stops once
                // all three are found.
                for (GootsResourcesDetailBean.CatalogBean catalog : bean.getCatalog()) {
                    if (catalog != null) {
                        if (fallbackCatalog == null) {
                            fallbackCatalog = catalog;
                        }
                        if (!TextUtils.isEmpty(catalog.getCover()) && TextUtils.isEmpty(coverUrl)) {
                            coverUrl = catalog.getCover();
                        }
                        // A catalog URL is kept only if fallbackUrl is still empty. MSG_DELAY_PLAY
                        // uses it whenever videoUrl is empty.
                        if (!TextUtils.isEmpty(catalog.getUrl()) && TextUtils.isEmpty(fallbackUrl)) {
                            fallbackUrl = catalog.getUrl();
                        }
                        if (!TextUtils.isEmpty(catalog.getAsset_id()) && TextUtils.isEmpty(fallbackAssetId)) {
                            fallbackAssetId = catalog.getAsset_id();
                        }
                    }
                    if (!TextUtils.isEmpty(coverUrl)
                            && !TextUtils.isEmpty(fallbackUrl)
                            && !TextUtils.isEmpty(fallbackAssetId)) {
                        break;
                    }
                }
                ImageLoader.getInstance().loadImage(this, coverUrl, coverImage, R.mipmap.background_replay);
                // Without an asset id no lookup is made, and playback depends on videoUrl from the
                // intent or on fallbackUrl.
                if (!TextUtils.isEmpty(fallbackAssetId)) {
                    loadVideoUrl(fallbackAssetId);
                }
            }
            /** 设置能力与等级 */
            if (bean.getStandards() != null && bean.getStandards().size() > 0) {
                // Reads the ability and ability_level tag codes. A later tag of the same type
                // overwrites an earlier one until both are non-empty, then both loops stop. For
                // example, tags [ability X, ability Y, ability_level 2] give ability Y and level
                // 2.
                for (GootsResourcesDetailBean.StandardsBean standardsBean : bean.getStandards()) {
                    for (GootsResourcesDetailBean.StandardsBean.TagsBean tagsBean : standardsBean.getTags()) {
                        if (!TextUtils.isEmpty(tagsBean.getTag_type())
                                && TextUtils.equals("ability", tagsBean.getTag_type())) {
                            ability = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
                        } else if (!TextUtils.isEmpty(tagsBean.getTag_type())
                                && TextUtils.equals("ability_level", tagsBean.getTag_type())) {
                            abilityLevel = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
                        }
                        if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
                        break;
                    }
                }
            }
            // The introduction tab receives the same detail object so it can show its own fields.
            introduceFragment.bindResourceDetail(bean);
        }
    }

    /**
     * Ability code read from the resource tags. finishWithResult sends it back and may shift it
     * one letter.
     */
    private String ability = "";
    private String abilityLevel = "";

    /**
     * Direct video URL from the resource catalog. Playback uses it when videoUrl is empty.
     */
    private String fallbackUrl = "";

    /**
     * getItem returns fragments by index while getCount returns tabTitles.length, so fragments
     * and tabTitles must hold the same number of entries in the same order.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The pager is built with the activity's support fragment manager in setupViews.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instances held in fragments rather than new ones, so the activity keeps its
         * references to the same objects the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from string resources in tabTitles order: course info for page 0,
            // discussion for page 1.
            return context2.getResources().getString(tabTitles[position]);
        }

    }
}
