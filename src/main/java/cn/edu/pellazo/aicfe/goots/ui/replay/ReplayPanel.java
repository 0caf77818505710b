/*
 * Builds a course replay screen: a video player for recorded lessons, a courseware canvas, and
 * tabs for the lesson introduction and its discussion. The constructor finds the views, then fills
 * the fragment list and loads the cover image. loadReplayVideo splits the URL list, creates the
 * player and prepares it asynchronously. The shared Handler drives a one-second progress loop and
 * the onPrepared callback sizes the SurfaceView. Replay actions arrive through applyReplayActions
 * and update per-page maps of image URLs, image transforms and text tags. Those maps are redrawn
 * into the palette, touchImageView and textContainer whenever the current page matches or changes.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplyVideoFileBean;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.listener.PlayerControl;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.LivePlayerConfig;
import cn.edu.pellazo.aicfe.goots.liveplayer.player.LivePlayerHelper;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseDiscussFragment;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseIntroduceFragment;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.JustifyTextView;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;
import cn.edu.pellazo.aicfe.goots.view.TouchImageView;

import com.cjt2325.cameralibrary.h.e;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A common video player, with text coordinate scaling, operation resize, drawing
 */
public class ReplayPanel extends BaseReplayView implements ViewPager.OnPageChangeListener, CourseDiscussFragment.ChatListener, KeyboardUtils.KeyboardListener {

    private Activity activity;

    private View rootView;

    /**
     * Shows the full-screen layer so that a tap outside the keyboard reaches layerView's click
     * listener and hides it. The check box is hidden while typing, and focus is forced onto the
     * input.
     */
    @Override
    public void onKeyboardShown() {
        //键盘弹出
        layerView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        discussInput.setFocusable(true);
        discussInput.setFocusableInTouchMode(true);
        discussInput.requestFocus();
        discussInput.findFocus();
    }

    /**
     * Resets replyToId to 0 (no reply target) and restores the default hint, so the next message
     * sent after the keyboard closes is a plain comment, not a reply.
     */
    @Override
    public void onKeyboardHidden() {
        //键盘收起
        layerView.setVisibility(View.GONE);
        replyToId = 0;
        discussInput.setHint(R.string.course_chat_after_class_hint);
        checkBox.setVisibility(View.VISIBLE);
        discussInput.clearFocus();
    }

    /**
     * Stores the id that onEditorAction later passes to discussFragment.sendChat, then opens the
     * keyboard. The target stays set until onKeyboardHidden clears it.
     */
    @Override
    public void onReplyTarget(LiveChatInfo liveChatInfo) {
        //要回复的对象
        discussInput.setHint("回复 " + liveChatInfo.getName() + ":");
        replyToId = liveChatInfo.getId();
        KeyboardUtils.showKeyboard(discussInput, activity);
    }

    /**
     * 课堂教学信息
     */
    private LessonInfo lessonInfo;
    /**
     * Tab titles by position: index 0 must match introduceFragment and index 1 discussFragment, in
     * the order setupFragments adds them to fragments. onPageSelected also treats position 1 as
     * the discussion tab.
     */
    private int[] tabTitleIds = {R.string.course_info, R.string.discuss};

    /**
     * Backing list for ReplayPagerAdapter.getItem. The adapter is created inside initViews, but
     * this list is only filled by setupFragments afterwards, so it must hold both entries before
     * the pager requests items.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private CourseIntroduceFragment introduceFragment;

    private CourseDiscussFragment discussFragment;

    /**
     * 视频宽高比例 16:9
     **/
    private static final double VIDEO_SCALE_RATIO = 0.56;

    private PlayerControl callback;

    /**
     * Order matters: the lesson_id fallback runs first, because loadFavoriteState and
     * toggleFavorite inside initViews read getLesson_id. initViews must then run before
     * setupFragments, which writes to titleView and may reuse the introduceFragment made by
     * showIntroductionOnly.
     */
    public ReplayPanel(Activity activity, View rootView, LessonInfo lessonInfo, PlayerControl callback, boolean speedMode, boolean doubleMode) {
        super(activity, rootView);
        this.activity = activity;
        this.rootView = rootView;
        this.lessonInfo = lessonInfo;
        this.callback = callback;
        this.liveMode = speedMode;
        this.doubleMode = doubleMode;

        // Example: an outer lesson_id of "" with an inner lesson_id of "42" makes the outer one
        // "42". A non-empty outer value is never overwritten.
        if (lessonInfo != null && TextUtils.isEmpty(lessonInfo.getLesson_id()) && lessonInfo.getLessonInfo() != null && !TextUtils.isEmpty(lessonInfo.getLessonInfo().getLesson_id())) {
            //lesson_id为空时，取内层lessonInfo的lesson_id
            lessonInfo.setLesson_id(lessonInfo.getLessonInfo().getLesson_id());
        }

        // Also creates the player listeners' host views and chooses between the tabbed discussion
        // layout and the introduction-only layout.
        initViews();//初始化视图
        setupFragments();//初始化Fragment
        // A null or empty cover URL leaves the cover view untouched.
        if (lessonInfo != null && !TextUtils.isEmpty(lessonInfo.getCover_img())) {
            loadCoverImage(lessonInfo.getCover_img());
        }
    }

    private AppBarLayout appBarLayout;

    private TextView titleView;

    private ImageView collectIcon;

    private ImageView shareIcon;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private FrameLayout containerLayout;

    private LinearLayout bottomLayout;

    private EditText discussInput;

    private CheckBox checkBox;

    private View layerView;

    /**
     * 可缩放画面的layout,实际内容时内部的布局，该view=1:1，方便画作画
     */
    private OneToOneScaleRelativeLayout scaleLayout;

    /**
     * 添加TextTag的容器
     */
    private FrameLayout textContainer;

    private MyPalette palette;

    private ImageView pageImage;

    private TouchImageView touchImageView;

    private RelativeLayout videoLayout;

    //播放器
    private SurfaceView videoView;

    //播放器
    private SurfaceHolder surfaceHolder;

    /**
     * 视频是否准备完成
     */
    private boolean videoPrepared;

    /**
     * Copied from the speedMode argument; passed to CourseIntroduceFragment only on the
     * service-running double-mode branch of setupFragments.
     */
    private boolean liveMode;

    /**
     * Together with the stored "current_mode_is_double" preference, decides whether the favorite
     * icon is shown and wired.
     */
    private boolean doubleMode;

    /**
     * 是否准备完成后立即播放
     */
    private boolean playWhenReady;

    /**
     * 视频连接集合
     */
    private List<String> videoUrls = new ArrayList<>();

    /**
     * Laid-out pixel size of videoView, saved in onPrepared after fitting. adjustVideoSize reads
     * these back to restore the portrait size and as the aspect source in landscape; they stay 0
     * until the first prepare.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    //网易云播放器
    private NELivePlayer player = null;

    /**
     * Kept so resumePlayback can reapply the chosen speed before each start. It is only updated
     * while player exists.
     */
    private float playbackSpeed = 1f;

    /**
     * 视频连接
     */
    private String videoUrl;

    /**
     * 更新课堂进度
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 is the progress tick; message 4 starts playback if a URL is set and
            // otherwise reports an error. Other codes are ignored.
            switch (msg.what) {
                case 1:
                    mediaControl();
                    break;
                // Starts without checking videoPrepared, unlike resumePlayback, so this message
                // assumes the player has already been prepared.
                case 4: {
                    if (!TextUtils.isEmpty(videoUrl)) {//视频连接不为空则播放视频
                        player.start();
                        setPlayState(STATE_PLAYING);
                    } else {
                        onPlayError();
                    }
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Reads the player's position and duration each tick. Math.toIntExact throws
     * ArithmeticException if either value in milliseconds exceeds the int range.
     */
    private void mediaControl() {
        int current = Math.toIntExact(player.getCurrentPosition());
        updateProgress(current, Math.toIntExact(player.getDuration()));
        // Removing pending ticks before rescheduling keeps exactly one loop alive, even when
        // seekTo, resumePlayback or onPrepared also trigger a tick.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 页面视频图片Map
     */
    private Map<Integer, String> pageImageUrls = new HashMap<>();

    /**
     * 页面文字Map
     */
    private Map<Integer, List<TextTagInfo>> pageTextTags = new HashMap<>();

    /**
     * 页面图片操作Map,移动、放大缩小
     */
    private Map<Integer, CoachImageOperation> pageImageOperations = new HashMap<>();

    /**
     * 当前课件页码
     */
    private int currentPage = 1;

    /**
     * 讨论回复人Id
     */
    private int replyToId = 0;

    /**
     * Fetches the full chat list for this lesson and hands it to the base view's setChatList.
     * Failures and unsuccessful responses are silently ignored.
     */
    private void loadChatHistory() {
        Map<String, String> header = AppPreferences.getInstance().getLoginParams();
        // Uses the numeric getId, not the lesson_id string that the favorite calls use. chat_id
        // "0" with show_all "1" requests the whole list.
        header.put("lesson_id", "" + lessonInfo.getId());
        header.put("chat_id", "0");
        header.put("show_all", "1");
        header.put("isClass", "true");

        // Runs asynchronously; the callback arrives after handleOrientationChange has already
        // switched the layout.
        ApiClient.createService(LessonConferenceApi.class).getLessonChatList(header).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getChat_list() != null) {
                    setChatList(response.body().getChat_list());
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable throwable) {

            }
        });
    }

    /**
     * Looks up every view from rootView, wires the toolbar, favorite, share, back and scale
     * listeners, and then picks the lower panel layout. Views such as palette must be assigned
     * before the listeners and setDrawingEnabled use them.
     */
    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    private void initViews() {
        appBarLayout = rootView.findViewById(R.id.appbar);
        ViewUtils2.setupToolbar(activity, rootView, R.id.appbar);
        titleView = rootView.findViewById(R.id.title);
        collectIcon = rootView.findViewById(R.id.iv_collect);
        shareIcon = rootView.findViewById(R.id.iv_share);

        // Both the stored preference and the constructor flag must be true. When the icon is
        // hidden, no favorite state is loaded and toggleFavorite is never reached.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && doubleMode) {
            collectIcon.setVisibility(View.VISIBLE);
            collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is flipped before the request. toggleFavorite reads the new
                    // isSelected value to choose collect or cancel, so this order must stay, and
                    // the toast reflects the local state even if the request later fails.
                    collectIcon.setSelected(!collectIcon.isSelected());
                    //更新ui界面收藏按钮样式和请求接口收藏或取消收藏
                    ToastHelper.showToastText(collectIcon.isSelected() ? "收藏成功" : "收藏已取消");
                    toggleFavorite();//更新收藏状态
                }
            });

            loadFavoriteState();
        } else {
            collectIcon.setVisibility(View.GONE);
        }

        // introduceFragment is read at click time, so it must have been created by setupFragments
        // or showIntroductionOnly by then.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openCourseShare(activity, introduceFragment.getLesson(), introduceFragment.getGuideTeacher());
            }
        });

        rootView.findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        scaleLayout = rootView.findViewById(R.id.scale_view);
        // After a zoom of the 1:1 layout, the palette's coordinate mapping changes. Waiting 200 ms
        // lets the animation finish before updateScale, and the text tags are then rebuilt so
        // their positions use the new mapping.
        scaleLayout.setListener(new OneToOneScaleRelativeLayout.ScaleListener() {
            @Override
            public void onScaleFinished() {
                //控件缩放完成事件,延时等待控件缩放动画完成
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //缩放完成后,刷新画板并重新显示文字标签
                        if (palette != null) {
                            palette.updateScale();
                            showPageTextTags();
                        }
                    }
                }, 200);
            }
        });

        containerLayout = rootView.findViewById(R.id.fl_container);
        textContainer = rootView.findViewById(R.id.fl_text_container);
        touchImageView = rootView.findViewById(R.id.touch_image_view);
        pageImage = rootView.findViewById(R.id.img);

        palette = rootView.findViewById(R.id.mypalette);

        tabLayout = rootView.findViewById(R.id.tab_layout);

        viewPager = rootView.findViewById(R.id.viewpager);

        bottomLayout = rootView.findViewById(R.id.rl_bottom);

        discussInput = rootView.findViewById(R.id.edt_discuss);

        checkBox = rootView.findViewById(R.id.checkbox);

        layerView = rootView.findViewById(R.id.view_layer);

        videoLayout = rootView.findViewById(R.id.fl_video);

        videoView = rootView.findViewById(R.id.video_view);

        // Taps on the canvas are forwarded to onPaletteTapped.
        palette.setTapListener(new MyPalette.TapListener() {
            @Override
            public void onTap() {
                onPaletteTapped();
            }
        });
        // Drawing starts disabled, so replayed strokes come only from applyReplayAction and not
        // from touch.
        setDrawingEnabled(false);

        // setupPlayer has an empty body. The player itself is created later, in loadReplayVideo.
        setupPlayer();

        // With the service stopped and double mode on (the preference defaults to true when
        // absent), only the introduction is shown and the tab/pager discussion UI is never wired.
        // Every other combination builds the two-tab layout.
        if (!AppPreferences.getInstance().isServiceRunning() &&
                AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            //只显示课堂介绍信息
            showIntroductionOnly();
        } else {
            setupDiscussPanel();
        }
    }

    /**
     * 调整视屏播放界面大小
     */
    private void adjustVideoSize() {
        // Called only while a video URL is set, after the orientation request changes. In
        // landscape, the view is fitted against a box screenWidth tall and screenWidth /
        // VIDEO_SCALE_RATIO wide, keeping the aspect ratio saved in videoWidth/videoHeight.
        DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics(MyApplication.appContext);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        // Compares the box's aspect with the saved video's aspect to pick the limiting side.
        // Example: screenWidth 1080 gives a box about 1928.6 wide; with a saved 1075x604,
        // 1928.6/1075 ≈ 1.794 > 1080/604 ≈ 1.788, so the height is 1080 and the width is
        // 1080*1075/604 ≈ 1922.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏，视频全屏，保持视频原比例不变
            double screenWidth = displayMetrics.widthPixels;
            // Divides by the 0.56 ratio, so this is the landscape width for a box whose height
            // equals screenWidth.
            double videoScaleRatio = screenWidth / VIDEO_SCALE_RATIO;//VideoView的比例大小
            if (videoScaleRatio / videoWidth > screenWidth / videoHeight) {
                lp.height = (int) screenWidth;
                lp.width = (int) (screenWidth * videoWidth / videoHeight);
            } else {
                lp.height = (int) (videoHeight * videoScaleRatio / videoWidth);
                lp.width = (int) videoScaleRatio;
            }
        } else {
            //非横屏，恢复准备完成时的大小
            lp.height = videoHeight;
            // Portrait restores the exact size computed in onPrepared.
            lp.width = videoWidth;
        }

        videoView.setLayoutParams(lp);
    }

    /**
     * Every configuration change flips the requested orientation through handleOrientationChange.
     */
    @Override
    protected void onConfigChanged() {
        super.onConfigChanged();
        handleOrientationChange();
    }

    /**
     * Toggles between portrait and landscape requests and updates isLandscape to match. Only the
     * switch into landscape reloads the chat history. Any other requested orientation is left
     * alone but still refreshes the views and video size.
     */
    public void handleOrientationChange() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.isLandscape = false;
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.isLandscape = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Exceptions from building the request, such as a null lessonInfo, are caught so that
            // the orientation switch itself still completes.
            try {
                loadChatHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateOrientationViews();

        // With no URL there is no prepared video and no saved size to fit.
        if (!TextUtils.isEmpty(videoUrl)) {
            adjustVideoSize();//视频播放界面切换到横屏或竖屏时，调动视频界面大小
        }
    }

    /**
     * 初始化课件，重置课件界面
     */
    public void resetPage() {
        // Clears every page map and the canvas, so pages seen before must be rebuilt by replaying
        // their actions from the start.
        this.pageImageUrls.clear();
        this.pageImageOperations.clear();
        this.pageTextTags.clear();
        clearPageContent();
        this.touchImageView.reset();
        if (palette != null) {
            this.palette.clearAll();
        }
        // Page numbering starts at 1, matching the field's initial value. The palette's own
        // current page is not set here.
        this.currentPage = 1;
    }

    /**
     * 清空当前页面内容：画笔、标签
     */
    public void clearPageContent() {
        // Affects only what is on screen for the current page; the per-page maps keep their data.
        if (palette != null) {
            this.palette.clearCurrentPage();
        }
        clearTextTagViews();
    }

    /**
     * 清空某页画笔
     * @param pageId
     */
    public void clearPaintOfPage(int pageId) {
        if (palette != null) {
            this.palette.clearPage(pageId);
        }
    }

    /**
     * 显示当前页面的文字标签
     * 每次回显当前页面的所有标签
     */
    private void showPageTextTags() {
        // Returns without clearing when the page has no tag list, so views already on screen stay
        // put. A page with an empty list clears the container and adds nothing.
        List<TextTagInfo> textTagInfos = this.pageTextTags.get(currentPage);
        if (textTagInfos == null) {
            return;
        }
        clearTextTagViews();
        addTextTags(textTagInfos);
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        // Forwards the base view's pause and resume events to the PlayerControl passed at
        // construction, when one was given.
        if (this.callback != null) {
            this.callback.pause();
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        if (this.callback != null) {
            this.callback.resume();
        }
    }

    /**
     * 清空添加的文字标签
     */
    public void clearTextTagViews() {
        // Guarded because the container may not have been found in the layout.
        if (textContainer == null) {
            return;
        }
        textContainer.removeAllViews();
    }

    /**
     * 转换X坐标，palette为空时返回原值
     * @param videoLocationX
     * @return
     */
    public double toVideoX(float videoLocationX) {
        // Converts an x value from the recorded video coordinate space into view pixels through
        // the palette's current scale; used for image translations in relocate_image.
        if (palette == null) {
            return videoLocationX;
        }
        return palette.toViewX(videoLocationX);
    }

    /**
     * Y counterpart of toVideoX, with the same pass-through when palette is null.
     */
    public double toVideoY(float videoLocationY) {
        if (palette == null) {
            return videoLocationY;
        }
        return palette.toViewY(videoLocationY);
    }

    private TextView createTextView(TextTagInfo textTagInfo) {
        // Text is always black. The recorded size is scaled like an x coordinate and raised by 5%.
        // Example: if toViewX maps a size of 20 to 40, the text is 42 px. A size of 0 or less, or
        // a null palette, keeps the default text size.
        TextView textView = new JustifyTextView(activity);
        textView.setText(textTagInfo.getText());
        textView.setTextColor(this.activity.getResources().getColor(R.color.black));
        if (textTagInfo.getSize() > 0) {
            if (palette != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, palette.toViewX(textTagInfo.getSize()) * 1.05f);
            }
        }
        return textView;
    }

    /**
     * 添加文字标签
     * @param textTagInfo
     */
    public void addTextTag(TextTagInfo textTagInfo) {
        if (textTagInfo == null) {
            return;
        }

        if (textContainer == null) {
            return;
        }

        // Tags are positioned by top-left margins inside the FrameLayout and wrap their text, so
        // the recorded x/y is the tag's top-left corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Without a palette, recorded coordinates are used directly as pixels.
        if (palette == null) {
            //palette为空时不做坐标转换
            lp.leftMargin = (int) textTagInfo.getX();
            lp.topMargin = (int) textTagInfo.getY();
        } else {
            lp.leftMargin = (int) palette.toViewX(textTagInfo.getX());
            lp.topMargin = (int) palette.toViewY(textTagInfo.getY());
        }

        // Adds a new view on every call; nothing removes an earlier view for the same tag, so
        // callers clear the container before re-adding a whole page.
        TextView textView = createTextView(textTagInfo);
        textContainer.addView(textView, lp);
    }

    /**
     * 同时添加多个文字标签
     * @param textTagInfoList
     */
    public void addTextTags(List<TextTagInfo> textTagInfoList) {
        // Null or empty lists add nothing and leave existing views in place.
        if (textTagInfoList == null || textTagInfoList.isEmpty()) {
            return;
        }
        for (TextTagInfo tagInfo : textTagInfoList) {
            addTextTag(tagInfo);
        }
    }

    private void setupDiscussPanel() {
        // Requires fragments to be filled before the pager first asks for items; setupFragments
        // does this right after initViews in the constructor.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The cast assumes the host activity is a BaseSwipeBackActivity.
        ReplayPagerAdapter pagerAdapter = new ReplayPagerAdapter(((BaseSwipeBackActivity) activity).getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // The first child of TabLayout is taken as the LinearLayout that holds the tab views; the
        // divider settings apply to it.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//设置分割线的样式
        linearLayout.setDividerDrawable(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.vertical_line_shape));//设置分割线的image
        linearLayout.setDividerPadding(DensityUtils.dp2px(14f));//设置分割线间隔
        // Applies 42 dp side margins to each tab through reflection.
        setTabPadding(tabLayout, 42, 42);
        viewPager.addOnPageChangeListener(this);

        // Input made only of whitespace is wiped to empty. The watcher removes itself around
        // setText so the change does not call onTextChanged again recursively.
        discussInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    discussInput.removeTextChangedListener(this);
                    discussInput.setText("");
                    discussInput.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Empty trimmed input returns true, consuming the action so nothing is sent. Only
        // IME_ACTION_SEND sends, using replyToId from onReplyTarget (0 for a plain comment). Other
        // actions return false so the system handles them.
        discussInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = discussInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        if (!TextUtils.isEmpty(content)) {
                            discussFragment.sendChat(content, replyToId);
                            KeyboardUtils.hideKeyboard(discussInput, activity);
                        }
                        discussInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The input is cleared after a send; any exception from the fragment is logged and
                // swallowed.
                return false;
            }
        });

        // Returning false lets the EditText still get the touch for cursor placement, while the
        // overlay is shown on ACTION_DOWN.
        discussInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layerView.setVisibility(View.VISIBLE);
                    KeyboardUtils.showKeyboard(discussInput, activity);
                }
                return false;
            }
        });

        // Registers this panel for onKeyboardShown/onKeyboardHidden, which toggle the overlay and
        // reset the reply target.
        KeyboardUtils.setKeyboardListener(activity, discussInput, this);

        // The overlay covers the rest of the screen while typing; tapping it closes the keyboard,
        // which in turn hides the overlay through onKeyboardHidden.
        layerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(discussInput, activity);
            }
        });
        // The check box filters the discussion list in the fragment, and its text color follows
        // the checked state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    discussFragment.setFilterChecked(isChecked);
                    checkBox.setTextColor(Color.parseColor(isChecked ? "#2ec4a9" : "#333333"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setupPlayer() {
    }

    /**
     * Logs each upload request through e.a and returns true for both callbacks.
     */
    NELivePlayer.OnDataUploadListener dataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data) {
            e.a("onDataUpload url:" + url + ", data:" + data);
            return true;
        }

        @Override
        public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths) {
            e.a("onDataUpload url:" + url + ", params:" + params + ",filepaths:" + filepaths);
            return true;
        }
    };

    /**
     * Runs when prepareAsync finishes. It publishes the duration, starts the progress loop and
     * fits the video into a box screenWidth wide and VIDEO_SCALE_RATIO * screenWidth tall. It then
     * saves the fitted size for adjustVideoSize and marks the player prepared.
     */
    NELivePlayer.OnPreparedListener preparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer player) {
            // Math.toIntExact throws if the duration in milliseconds does not fit in an int.
            long duration = player.getDuration();
            setDuration(Math.toIntExact(duration));
            //准备完成后，更新UI
            handler.removeMessages(1);
            // A tick is sent even with autoplay off, so the progress bar shows position 0 and the
            // full duration before play.
            handler.sendEmptyMessage(1);
            // Example: screenWidth 1080 gives a box of 1080 x 604.8. A 1920x1080 video gives
            // 1080/1920 = 0.5625 > 604.8/1080 = 0.56, so the height is 604 and the width
            // 604.8*1920/1080 ≈ 1075.
            double screenWidth = ScreenUtils.getDisplayMetrics(MyApplication.appContext).widthPixels;
            double videoScaleRatio = VIDEO_SCALE_RATIO * screenWidth;//VideoView的比例大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            if (screenWidth / player.getVideoWidth() > videoScaleRatio / player.getVideoHeight()) {
                lp.height = (int) videoScaleRatio;
                lp.width = (int) (videoScaleRatio * player.getVideoWidth() / player.getVideoHeight());
            } else {
                lp.height = (int) (player.getVideoHeight() * screenWidth / player.getVideoWidth());
                lp.width = (int) screenWidth;
            }
            videoView.setLayoutParams(lp);
            // These stored sizes are what adjustVideoSize restores in portrait and scales from in
            // landscape.
            videoWidth = videoView.getLayoutParams().width;
            videoHeight = videoView.getLayoutParams().height;
            videoPrepared = true;

            // Calls destroy on the PlayerControl passed at construction, each time a source
            // finishes preparing.
            if (callback != null) {
                callback.destroy();
            }

            // True after switchVideo, so the next part of a multi-URL replay starts by itself.
            // False after a user toggle, where resumePlayback is called directly.
            if (playWhenReady) {
                resumePlayback();
            }
        }
    };

    /**
     * Delegates to onPlaybackCompleted, which moves to the next URL or wraps back to the first.
     */
    NELivePlayer.OnCompletionListener completionListener = mp -> {
        onPlaybackCompleted(mp);
    };

    /**
     * Any player error sets the error state; returning false leaves further handling to the
     * player.
     */
    NELivePlayer.OnErrorListener errorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer mp, int what, int extra) {
            onPlayError();
            // The NEAutoRetryConfig set in preparePlayer handles retries separately from this
            // callback.
            return false;
        }
    };

    /**
     * Registered so the player has a seek-complete listener; it does nothing.
     */
    NELivePlayer.OnSeekCompleteListener seekCompleteListener = mp -> {

    };

    /**
     * 滚动监听
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面被选中
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Position 1 is the discussion tab, the only tab that shows the input bar.
        if (position == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 页面滚动状态改变
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置画笔是否可以使用
     * @param enabled
     */
    public void setDrawingEnabled(boolean enabled) {
        // Drawing permission lives in the palette; a missing palette silently ignores the call.
        if (palette != null) {
            this.palette.setCanDraw(enabled);
        }
    }

    /**
     * 设置当前页码
     * @param currentPage
     */
    public void setCurrentPage(int currentPage) {
        // The palette is updated only on a real change, so repeated calls with the same page do
        // nothing. Unlike most methods here, palette is not null-checked.
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            this.palette.setCurPage(currentPage);
        }
    }

    /**
     * 延时200ms刷新画板
     */
    public void rescalePalette() {
        // Uses the shared handler, so this must not be called after releasePlayer sets the handler
        // to null.
        if (palette == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                palette.rescale();
            }
        }, 200);
    }

    /**
     * 撤回课件操作
     * @param drawingId
     */
    public void revertPaint(String drawingId) {
        // The id is matched by the palette against the paint ids recorded by new_paint actions.
        if (this.palette == null) {
            return;
        }
        this.palette.revertPaint(drawingId);
    }

    /**
     * 应用一个回放动作
     * @param replayAction
     * @param samePage 该值为true时,翻页动作不更新当前页码
     */
    public void applyReplayAction(ReplayAction replayAction, boolean samePage) {
        // Dispatches on the action string. Unknown actions are ignored. For each known action,
        // state for pageId is stored in the maps, and the screen is updated only when pageId is
        // the current page. palette is used without a null check for new_paint.
        int pageId = replayAction.getPage_id();
        // Strokes for the page on screen go into the live set; strokes for other pages are stored
        // in the palette so they appear when that page is shown.
        if (TextUtils.equals("new_paint", replayAction.getAction())) {
            List<PaintInfo> paintInfos = new ArrayList<>();
            paintInfos.add(new PaintInfo(replayAction.getPaint(), replayAction.getPaint_id()));
            if (pageId == currentPage) {
                //当前页需要加入画笔集合
                this.palette.addPaints(paintInfos);
            } else {
                //直接加入后台画笔集合
                this.palette.addPaintsToPage(pageId, paintInfos);
            }
        } else if (TextUtils.equals("change_page", replayAction.getAction())) {
            // With samePage the page number stays, but the image and tags of pageId are still
            // redrawn.
            if (!samePage) {
                setCurrentPage(pageId);
            }
            // A new CoachImageOperation is filled from the stored transform, which may be null
            // when no relocate_image was seen, before the page image is loaded. A page with no
            // stored image resets the image view.
            if (pageImageUrls.get(pageId) != null) {
                CoachImageOperation coachImageOperation = new CoachImageOperation();
                coachImageOperation.setOperation(pageImageOperations.get(pageId));
                loadPageImage(pageImageUrls.get(pageId), coachImageOperation);
            } else {
                clearImage();
            }
            // Tags are always redrawn from the map for pageId; a page without tags just ends up
            // empty.
            clearTextTagViews();
            addTextTags(pageTextTags.get(pageId));
        } else if (TextUtils.equals("revert_paint", replayAction.getAction())) {
            revertPaint("" + replayAction.getPaint_id());
        } else if (TextUtils.equals("new_image", replayAction.getAction())) {
            // The URL is always stored for later change_page actions, but it is loaded only when
            // it belongs to the page on screen.
            pageImageUrls.put(pageId, replayAction.getImgurl());
            if (currentPage == pageId) {//处于当前页
                CoachImageOperation coachImageOperation = new CoachImageOperation();
                coachImageOperation.setOperation(pageImageOperations.get(pageId));
                loadPageImage(replayAction.getImgurl(), coachImageOperation);
            }
        } else if (TextUtils.equals("clean_page", replayAction.getAction())) {
            // Removes the page's text tags. Its image URL and transform are kept, so a later
            // change_page still shows the image.
            pageTextTags.remove(pageId);

            if (currentPage == pageId) {
                clearPageContent();
            } else {
                //否则，直接从背景画笔集合移除画笔
                clearPaintOfPage(pageId);
            }

        } else if (TextUtils.equals("new_text", replayAction.getAction())) {
            // The page's tag list is created on first use and kept in the map, so later
            // change_page or showPageTextTags calls can rebuild the tags.
            List<TextTagInfo> textTagInfos = pageTextTags.get(pageId);
            if (textTagInfos == null) {
                textTagInfos = new ArrayList<>();
                pageTextTags.put(pageId, textTagInfos);
            }
            TextTagInfo textTagInfo = new TextTagInfo();
            textTagInfo.setDrawing_id(replayAction.getDrawing_id());
            textTagInfo.setPage_id(pageId);
            textTagInfo.setX(replayAction.getX());
            textTagInfo.setY(replayAction.getY());
            textTagInfo.setText(replayAction.getText());
            textTagInfo.setSize((float) replayAction.getSize());
            textTagInfos.add(textTagInfo);
            //添加至页内标签集合
            if (currentPage == pageId) {
                addTextTag(textTagInfo);
            }
        } else if (TextUtils.equals("relocate_image", replayAction.getAction())) {
            //图片平移变换
            int degree = replayAction.getDegree() % 360;
            // Example of the preceding modulo: 450 degrees is stored as 90; a negative value keeps
            // its sign, -90 stays -90. Translations are converted to view pixels, while the scale
            // is stored unchanged.
            double translateX = toVideoX((float) replayAction.getTranslateX());
            double translateY = toVideoY((float) replayAction.getTranslateY());
            double scale = replayAction.getScale();
            // The transform is saved even when the page has no image yet, so it applies once
            // new_image and change_page arrive.
            CoachImageOperation coachImageOperation = pageImageOperations.get(pageId);
            if (coachImageOperation == null) {
                coachImageOperation = new CoachImageOperation();
                pageImageOperations.put(pageId, coachImageOperation);
            }
            //更新数据集
            coachImageOperation.setDegree(degree);
            coachImageOperation.setTranslateX(translateX);
            coachImageOperation.setTranslateY(translateY);
            coachImageOperation.setScale(scale);

            // The image is reloaded with the updated transform only if this page is on screen and
            // has an image URL.
            if (currentPage == pageId && pageImageUrls.get(pageId) != null) {
                loadPageImage(pageImageUrls.get(pageId), coachImageOperation);
            }
        }
    }

    /**
     * 应用一序列有序回放动作
     * @param replayActions
     * @param samePage 该值为true时,翻页动作不更新当前页码
     */
    public void applyReplayActions(List<ReplayAction> replayActions, boolean samePage) {
        // Actions are applied in list order; the order matters because change_page decides which
        // page later actions draw on.
        if (replayActions == null || replayActions.isEmpty()) {
            return;
        }
        for (int i = 0; i < replayActions.size(); i++) {
            applyReplayAction(replayActions.get(i), samePage);
        }
    }

    /**
     * 播放/暂停
     */
    public void togglePlayback() {
        // On a non-Wi-Fi network, playback waits for the user to confirm the dialog; only the
        // button with id confirm resumes. Either way, resumePlayback does nothing until the video
        // is prepared.
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            if (!NetworkUtils2.isWifi(activity)) {
                DialogUtils.showTwoButtonDialog(activity,
                        activity.getResources().getString(R.string.mobile_play),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.confirm) {
                                    playWhenReady = false;
                                    resumePlayback();
                                }
                            }
                        });
            } else {
                playWhenReady = false;
                resumePlayback();
            }
        }
    }

    /**
     * Two-tab adapter over the fragments list; the count comes from tabTitleIds, so both arrays
     * must stay the same length.
     */
    class ReplayPagerAdapter extends FragmentStatePagerAdapter {

        public ReplayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always 2, so fragments must contain at least two entries.
            return tabTitleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return activity.getResources().getString(tabTitleIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instances rather than creating new ones.
            return fragments.get(position);
        }
    }

    /**
     * A null lessonInfo skips everything, leaving fragments empty and the title unset.
     */
    private void setupFragments() {
        if (this.lessonInfo == null) {
            return;
        }
        // With the service running and double mode on, a new introduction fragment is always made
        // with liveMode. Otherwise an existing instance is kept, such as the one from
        // showIntroductionOnly, and a new one is made with false only if none exists yet.
        if (AppPreferences.getInstance().isServiceRunning() &&
                AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            introduceFragment = CourseIntroduceFragment.newInstance(this.lessonInfo, liveMode);
        } else if (introduceFragment == null) {
            introduceFragment = CourseIntroduceFragment.newInstance(this.lessonInfo, false);
        }

        // Adding the introduction first and the discussion second matches tabTitleIds and the
        // position-1 check in onPageSelected.
        fragments.add(introduceFragment);

        discussFragment = CourseDiscussFragment.newInstance(this.lessonInfo);

        discussFragment.setChatListener(this);

        fragments.add(discussFragment);

        // Sets both the toolbar title and the base view's video title.
        this.titleView.setText(this.lessonInfo.getName());
        setVideoTitle(this.lessonInfo.getName());
    }

    /**
     * 清空当前imageView的图片
     */
    public void clearImage() {
        // Clears the page image by resetting touchImageView; its stored transform state goes too.
        this.touchImageView.reset();
    }

    /**
     * 加载页面图片
     * @param url
     * @param coachImageOperation
     */
    public void loadPageImage(String url, CoachImageOperation coachImageOperation) {
        // A null transform becomes a default CoachImageOperation, which never reaches
        // touchImageView as null.
        if (coachImageOperation == null) {
            coachImageOperation = new CoachImageOperation();
        }
        final CoachImageOperation finalCoachImageOpt = coachImageOperation;
        // The URL is turned into a full address before loading. The Glide target is bound to
        // pageImage, but setResource is overridden, so pageImage never shows the bitmap; it goes
        // to touchImageView with the page transform.
        com.wutong.imagesharelib.ImageLoader.getInstance().with(activity).asBitmap().load(UrlUtils2.getFullUrl(url))
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(pageImage) {
            @Override
            protected void setResource(Bitmap bitmap) {
                touchImageView.setImageBitamp(bitmap, finalCoachImageOpt);
            }
        });
    }

    /**
     * 反射控制改变TabLayout下划线宽度
     * @param tabLayout
     * @param leftDip
     * @param rightDip
     */
    public void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        // getDeclaredField looks only at the runtime class itself, so for a TabLayout subclass, or
        // a TabLayout without an mTabStrip field, the lookup fails and the method returns with
        // tabs unchanged.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;

        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
        } else {
            return;
        }
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (llTab == null) {
            return;
        }

        // Example: with 42 dp on each side, each tab gets a 42 dp left and right margin in pixels,
        // with weight 1 sharing the remaining width equally.
        int left = DensityUtils.dp2px(leftDip);
        int right = DensityUtils.dp2px(rightDip);

        for (int i = 0;i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0,0,0,0);
            // Width 0 with weight 1 makes every tab the same width, whatever its title length.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 直接显示文字简介,无讨论区
     */
    private void showIntroductionOnly() {
        // Hides the tabs and pager and puts a single introduction fragment in frame_container, so
        // the discussion input is never wired on this path.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rootView.findViewById(R.id.frame_container).setVisibility(View.VISIBLE);

        // Assigned to the field so share and setOnPlaySourceListener use this instance, and
        // setupFragments keeps it.
        introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, false);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, introduceFragment);
        fragmentTransaction.commit();
    }

    /**
     * Requires a created player and a live handler. The progress tick is delayed by one second,
     * giving the seek time to take effect before the bar reads the position.
     */
    public void seekTo(int msec) {
        player.seekTo(msec);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void setFullscreen(boolean fullscreen) {
        // Fullscreen hides the toolbar and the lower panel and lets the video container take the
        // full height. Leaving fullscreen brings them back and shrinks the container to its
        // content.
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        if (rootView != null) {
            rootView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // Tabs and pager are toggled only when the service is running.
        if (AppPreferences.getInstance().isServiceRunning()) {
            if (tabLayout != null) {
                tabLayout.setVisibility(visibility);
            }
            if (viewPager != null) {
                viewPager.setVisibility(visibility);
            }
        }
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visibility);
        }
        if (containerLayout != null) {
            if (fullscreen) {
                containerLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                containerLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            containerLayout.requestLayout();
        }
        // Outside fullscreen, the input bar follows the same rule as onPageSelected: visible only
        // on tab 1.
        if (bottomLayout != null) {
            if (fullscreen) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                if (tabLayout.getSelectedTabPosition() == 1) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }

        //隐藏键盘
        KeyboardUtils.hideKeyboard(discussInput, activity);
    }

    /**
     * 加载封面图
     * @param url
     */
    public void loadCoverImage(String url) {
        // Does nothing without a cover view or URL; otherwise loads with a background placeholder.
        if (getCoverView() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // This URL is passed as given, unlike page images, which go through UrlUtils2.getFullUrl.
        com.wutong.imagesharelib.ImageLoader.getInstance().load(activity, url, getCoverView(), R.mipmap.background_replay);
    }

    /**
     * The request follows collectIcon's already-flipped state. Any response, successful or not,
     * posts a CollectEvent; failures are silent, and the icon is not reverted.
     */
    private void toggleFavorite() {
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }

        // Exceptions while building the request are logged and swallowed, leaving the icon in its
        // flipped state.
        try {
            if (collectIcon.isSelected()) {
                //收藏
                Map<String, String> params = new HashMap<>();
                params.put("lessonId", lessonInfo.getLesson_id());
                ApiClient.createGootsService(GootsApi.class).collectLesson(params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Posted without checking response.isSuccessful().
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CollectEvent());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    }
                });
            } else {
                //取消收藏
                Map<String, String> params = new HashMap<>();
                params.put("lessonId", lessonInfo.getLesson_id());
                ApiClient.createGootsService(GootsApi.class).cancelCollectLesson(params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CollectEvent());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a successful response with a body sets the icon; otherwise it keeps its default
     * unselected state.
     */
    private void loadFavoriteState() {
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("lessonId", lessonInfo.getLesson_id());
        ApiClient.createGootsService(GootsApi.class).isLessonCollected(params).enqueue(new Callback<GootsFavoriteResourceResult>() {
            @Override
            public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    collectIcon.setSelected(response.body().isIs_collect());
                }
            }

            @Override
            public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable throwable) {

            }
        });
    }

    /**
     * Refills the shared videoUrls list and returns it, so the caller's list is the same one
     * onPlaybackCompleted indexes. The argument must be non-null; loadReplayVideo makes sure it is
     * not empty.
     */
    private List<String> parseVideoUrls(String urls) {
        videoUrls.clear();
        // Example: "a.mp4,b.mp4" becomes [a.mp4, b.mp4]; a string without commas becomes a
        // one-entry list.
        if (urls.contains(",")) {
            // String.split drops trailing empty pieces, so "a.mp4," gives just [a.mp4], while a
            // leading comma leaves an empty first entry.
            String[] videos = urls.split(",");
            if (videos.length > 0) {
                for (int i = 0; i < videos.length; i++) {
                    String video = videos[i];
                    if (videos[i].contains(",")) {
                        video = video.replace(",", "");
                    }
                    videoUrls.add(video);
                }
            } else {
                videoUrls.add(urls);
            }
        } else {
            videoUrls.add(urls);
        }
        return videoUrls;
    }

    /**
     * Moves to the next URL in videoUrls. Example with [a, b, c]: finishing a switches to b and
     * prepares it with playWhenReady set. Finishing c rewinds, sets the completed state and points
     * videoUrl back at a without preparing it, so the next resume replays c's loaded source from
     * 0.
     */
    private void onPlaybackCompleted(NELivePlayer mp) {
        //播放完成需要处理的事件
        int currentIndex = videoUrls.indexOf(videoUrl);

        // Rewinding and stopping the tick happen before the index check, so the progress bar rests
        // at the completed state.
        player.seekTo(0);
        handler.removeMessages(1);
        setPlayState(STATE_COMPLETED);

        if (currentIndex == videoUrls.size() - 1) {
            videoUrl = videoUrls.get(0);
        } else {
            switchVideo(videoUrls.get(currentIndex + 1));
        }
    }

    /**
     * 画板点击回调
     */
    public void onPaletteTapped() {

    }

    /**
     * Used as the introduction fragment's play-source callback; empty URLs are ignored.
     */
    private void playIfNotEmpty(String url) {
        if (!TextUtils.isEmpty(url)) {
            switchVideo(url);
        }
    }

    /**
     * 切换视频
     * @param url
     */
    private void switchVideo(String url) {
        // Switching pauses first, then seeks to 0. The display is detached before reset so the
        // surface is free, and preparePlayer attaches it again.
        pausePlayback();//暂停播放视频
        videoUrl = url;
        //切换视频，播放时间置为0
        player.seekTo(0);
        // preparePlayer reattaches the saved surfaceHolder if the surface already exists.
        player.setDisplay(null);
        player.reset();//重置状态
        // Makes onPrepared start the new source on its own.
        playWhenReady = true;
        preparePlayer();
    }

    /**
     * 设置当前播放视频
     * @param replyVideoFileBean
     */
    void loadReplayVideo(ReplyVideoFileBean replyVideoFileBean) {
        // Without a URL, an error state is set and no player is created, so later calls that use
        // player directly must not run.
        if (replyVideoFileBean == null || TextUtils.isEmpty(replyVideoFileBean.getUrl())) {
            onPlayError();
            return;
        }
        videoLayout.setVisibility(View.VISIBLE);
        prepareVideoView();
        // Only the first URL plays now; the rest play in order through onPlaybackCompleted.
        videoUrl = parseVideoUrls(replyVideoFileBean.getUrl()).get(0);
        // Requires introduceFragment to exist, which setupFragments or showIntroductionOnly ensure
        // when lessonInfo is set.
        introduceFragment.setOnPlaySourceListener(url -> playIfNotEmpty(url));

        LivePlayerConfig livePlayerConfig = new LivePlayerConfig();
        new NEPlayerConfig();
        LivePlayerHelper.init(activity, livePlayerConfig);
        new NESDKConfig().dataUploadListener = dataUploadListener;
        // A new player instance is created on each call.
        player = NELivePlayer.create();

        preparePlayer();
    }

    /**
     * Called for the first source and again after each switchVideo reset. It sets the listeners
     * and the data source with a fixed Referer header, binds the surface, configures buffering and
     * retries, then starts async prepare. Autoplay is off, so onPrepared decides whether to start.
     */
    private void preparePlayer() {
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        try {
            NEDataSourceConfig dataSourceConfig = new NEDataSourceConfig();

            //设置视频header里面的Referer
            Map<String, String> headers = new HashMap<>();
            // The header travels with every media request for this source.
            headers.put("Referer", "replay.example");
            dataSourceConfig.headers = headers;

            // An IOException here is only logged; prepareAsync still runs below.
            player.setDataSource(videoUrl, dataSourceConfig);
            if (introduceFragment != null) {
                introduceFragment.setVideoUrl(videoUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first time, the surface may not exist yet, so the display is attached in
        // surfaceCreated and the holder is saved for later switches.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        } else {
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    surfaceHolder = holder;
                    player.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

                }
            });
        }

        // Buffer strategy 1 and software decoding are the fixed player settings used for every
        // source.
        player.setBufferStrategy(1);//设置播放器的缓冲策略

        player.setHardwareDecoder(false);//不优先开启硬解码

        // Up to 3 retries with 100, 500 and 3000 ms delays; delayDefault is 1000 ms. Each retry is
        // logged and shown as a toast with its error type.
        NEAutoRetryConfig autoRetryConfig = new NEAutoRetryConfig();
        autoRetryConfig.count = 3;
        autoRetryConfig.delayDefault = 1000;
        autoRetryConfig.delayArray = new long[] {100, 500, 3000};
        autoRetryConfig.retryListener = new NEAutoRetryConfig.OnRetryListener() {
            @Override
            public void onRetry(int errorType, int errorCode) {
                GootsLog.logErrorMessage("开始重试，错误类型：" + errorType + "，附加信息：" + errorCode);
                ToastHelper.showToastText("播放错误，错误类型：" + errorType);
            }
        };
        player.setAutoRetryConfig(autoRetryConfig);

        // With autoplay off, playback starts only through onPrepared's playWhenReady check or a
        // later resumePlayback.
        player.setShouldAutoplay(false);//设置是否准备完毕自动播放

        // Returns at once; preparedListener or errorListener reports the result.
        player.prepareAsync();//准备
    }

    /**
     * 暂停当前播放视频
     */
    public void pausePlayback() {
        // Stops the tick so the progress bar freezes at the paused position.
        player.pause();
        setPlayState(STATE_PAUSED);
        handler.removeMessages(1);
    }

    /**
     * 重新开始当前视频播放
     */
    public void resumePlayback() {
        // An empty URL is an error. A set but unprepared URL does nothing, and onPrepared starts
        // it later only if playWhenReady is true.
        if (!TextUtils.isEmpty(videoUrl)) {
            if (videoPrepared) {
                player.setPlaybackSpeed(playbackSpeed);
                player.start();
                setPlayState(STATE_PLAYING);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        } else {
            onPlayError();
        }
    }

    /**
     * Sets the error state on the base view; the player itself is left as it is.
     */
    private void onPlayError() {
        setPlayState(STATE_ERROR);
    }

    /**
     * The base view always receives the speed. It is stored and applied only when the player
     * exists, so a speed chosen before loadReplayVideo is not reapplied at the next start.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        super.setPlaybackSpeed(speed);
        // Applied live, so a playing video changes speed at once, and resumePlayback reapplies it
        // on the next start.
        if (player != null) {
            playbackSpeed = speed;
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * 释放播放器资源
     */
    public void releasePlayer() {
        // removeCallbacksAndMessages(null) drops every pending message and Runnable, including the
        // 200 ms palette refreshes. The handler is then nulled, so nothing that posts to it may
        // run after this call.
        if (handler != null) {
            // Message codes 2 and 3 are handled by no case in handleMessage; the removals below
            // follow the full clear.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }

        if (palette != null) {
            palette.release();
        }

        if (videoView != null) {
            videoView = null;
        }

        // The player is released but the field keeps the reference, so no player method may be
        // called after this.
        if (player != null) {
            player.release();
        }
    }

}
