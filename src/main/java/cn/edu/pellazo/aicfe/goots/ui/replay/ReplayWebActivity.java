/*
 * Plays back a recorded lesson in a WebView board page and surrounds it with a portrait layout of
 * course-introduction and discussion tabs, plus a landscape fullscreen mode that overlays a chat
 * list. onCreate reads the lesson extras and then calls bindViews, which wires every view, starts
 * the page load and arms a 10 second timeout. Loading, an error or the timeout all lead to
 * showWebView, which either shows the start button or schedules autoplay. Starting playback calls
 * the page's playVideo() through JavaScript and begins a watch-time report every 30 seconds. One
 * main-thread Handler runs all these timers and debounces taps, and onDestroy clears its messages
 * before tearing down the WebView.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.adapter.MessageAdapter;
import cn.edu.pellazo.aicfe.goots.helper.LiveSessionHelper;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.api.DiscussionApi;
import cn.edu.pellazo.aicfe.goots.api.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseDiscussFragment;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseIntroduceFragment;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.utils.UserManager;
import cn.edu.pellazo.aicfe.goots.utils.WebViewLoader;
import cn.edu.pellazo.aicfe.goots.view.MaxHeightRecycleView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for a single lesson replay, opened through launch or start with a LessonInfo extra; the
 * layout switches between portrait and landscape by changing the requested orientation.
 */
public class ReplayWebActivity extends BaseSwipeBackActivity {

    /** Replay of a lesson from a list; the favourite toggle shows when showCollect. */
    public static void launch(Activity activity, LessonInfo lesson, boolean showCollect) {
        // Always opens with lessonToTeacher false, so the introduction fragment gets false unless
        // start is called directly.
        start(activity, lesson, false, showCollect);
    }

    /**
     * The extra keys here must match the ones onCreate reads; the lesson travels as a Serializable
     * and is read back with getSerializable.
     */
    public static void start(Activity activity, LessonInfo lesson, boolean lessonToTeacher, boolean showCollect) {
        Intent intent = new Intent(activity, ReplayWebActivity.class);
        intent.putExtra("lesson", lesson);
        intent.putExtra("lesson_to_teacher", lessonToTeacher);
        intent.putExtra("lesson_show_collect", showCollect);
        activity.startActivity(intent);
    }

    private static final String TAG = "ReplayWebActivity";
    /**
     * Handler message codes, each consumed only by messageHandler; removeAllMessages drops all
     * five of them.
     */
    private static final int MSG_WEBVIEW_TIME_OUT = 0x0333;
    private static final int MSG_AUTO_PLAY = 0x0111;
    private static final int MSG_CLICK_WEBVIEW = 0x0222;
    private static final int MSG_UPDATE_WATCH_TIME = 0x0015;
    private static final int MSG_LANDSCAPE_TOP_LAYOUT_TIME = 0x0555;

    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;
    private ImageView leftImage;
    private TextView titleText;
    private ImageView collectButton;
    private ImageView coverImage;
    private ImageView startButton;
    private ProgressBar loadingProgress;
    private RelativeLayout webContainer;
    private RelativeLayout loadingLayout;
    private RelativeLayout contentContainer;
    private TabLayout tabLayout;
    private LinearLayout bottomLayout;
    private ViewPager viewPager;
    private FrameLayout frameContainer;
    private View layerView;
    private EditText discussInput;
    private CheckBox discussCheckBox;
    private WebView webView;
    private LinearLayout landscapeTopLayout;
    private LinearLayout landscapeShowLayout;
    private ImageView landscapeBackButton;
    private TextView landscapeTitle;
    private ImageView discussTopButton;
    private ImageView fullscreenButton;
    private MaxHeightRecycleView discussRecyclerView;
    private MessageAdapter chatAdapter;
    private CourseDiscussFragment discussFragment;
    private CourseIntroduceFragment introduceFragment;
    private LessonInfo lessonInfo;
    private LiveSessionHelper replayHelper;
    private boolean lessonToTeacher;
    /**
     * True by default, and onCreate also falls back to true when the lesson_show_collect extra is
     * absent.
     */
    private boolean showCollect = true;
    /**
     * Set in onCreate from the drawing id, or from the meeting id and lesson id when no drawing id
     * exists.
     */
    private String lessonKey = "";
    /**
     * Built once in bindViews and reused by the start button when the page has to be reloaded.
     */
    private String loadingUrl = "";
    /**
     * Set when start is tapped before the page is visible; showWebView then schedules
     * MSG_AUTO_PLAY, which plays the video and clears the flag.
     */
    private boolean autoPlay = false;
    /**
     * Rows for the landscape chat overlay; loadLiveChat replaces its contents, and it is handed to
     * chatAdapter in bindViews.
     */
    private List<LiveChatInfo> chatList = new ArrayList<>();
    /**
     * Matched by index with fragments: position 0 is the introduction and position 1 is the
     * discussion, which updateLayoutForOrientation relies on.
     */
    private int[] tabTitles = {R.string.course_info, R.string.discuss};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Id of the chat message being answered, passed to sendMessage; 0 means a new top-level
     * message, and it resets to 0 whenever the keyboard hides.
     */
    private int replyToId = 0;
    /**
     * Stays 0 until the first watch report, which stores the elapsed-realtime clock here as the
     * playback start.
     */
    private long watchStartTime;

    /**
     * Created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread building the activity, the main thread; JsBridge and the timers reach
     * the views safely through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_UPDATE_WATCH_TIME: {
                    // Removing before reposting keeps a single 30 second loop even when playback
                    // start sends this message again. For example, with a loop started at 0 s and
                    // another start at 10 s, reports go out at 10 s, 40 s, 70 s and so on.
                    messageHandler.removeMessages(MSG_UPDATE_WATCH_TIME);
                    reportWatched();
                    messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_WATCH_TIME, 30000);
                    break;
                }
                // Runs 100 ms after a tap on the page or the loading area, and flips the landscape
                // top bar.
                case MSG_CLICK_WEBVIEW: {
                    toggleLandscapeTop();
                    break;
                }
                // Sent 1 s after showWebView when autoPlay was set; it does what the start button
                // does for an already visible page, then clears the flag so later page events show
                // the start button instead.
                case MSG_AUTO_PLAY: {
                    LogUtils.e("ReplayWebActivity", "MSG_AUTO_PLAY autoPlay playVideo()");
                    webView.evaluateJavascript("javascript:playVideo()", null);
                    messageHandler.sendEmptyMessage(MSG_UPDATE_WATCH_TIME);
                    coverImage.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    autoPlay = false;
                    break;
                }
                // Fires 10 s after bindViews starts loading and reveals the page even if neither
                // finish nor error has arrived.
                case MSG_WEBVIEW_TIME_OUT: {
                    if (webView != null) {
                        showWebView();
                        if (messageHandler != null) {
                            messageHandler.removeMessages(MSG_WEBVIEW_TIME_OUT);
                            LogUtils.e("ReplayWebActivity", "MSG_WEBVIEW_TIME_OUT_TWICE");
                        }
                    }
                    break;
                }
                case MSG_LANDSCAPE_TOP_LAYOUT_TIME: {
                    // Auto-hide of the landscape top bar, armed on entering landscape; it leaves
                    // the bar alone while the chat overlay is showing.
                    if (landscapeTopLayout.getVisibility() == View.VISIBLE
                            && discussRecyclerView.getVisibility() == View.GONE) {
                        landscapeTopLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shared click handler for the buttons and tap areas registered in bindViews, dispatched by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_image:
                case R.id.iv_landscape_back: {
                    onBackPressed();
                    break;
                }
                case R.id.iv_collect: {
                    // The selection is flipped before toggleCollect runs, because toggleCollect
                    // reads the new state to choose between the add and remove requests; the toast
                    // also reflects the new state.
                    collectButton.setSelected(!collectButton.isSelected());
                    ToastUtils.show(collectButton.isSelected() ? "收藏成功" : "收藏已取消");
                    toggleCollect();
                    break;
                }
                case R.id.iv_discuss_top: {
                    // The button's selected state mirrors whether the overlay is open, so negating
                    // it toggles the overlay.
                    setDiscussVisible(!discussTopButton.isSelected());
                    break;
                }
                case R.id.iv_fullscreen: {
                    toggleFullscreen();
                    break;
                }
                case R.id.iv_start: {
                    // If the page is already showing, play starts at once along with the
                    // watch-time loop; otherwise the page reloads with autoPlay set and plays
                    // after showWebView.
                    if (webView.getVisibility() == View.VISIBLE) {
                        startButton.setVisibility(View.GONE);
                        coverImage.setVisibility(View.GONE);
                        webView.evaluateJavascript("javascript:playVideo()", null);
                        messageHandler.sendEmptyMessage(MSG_UPDATE_WATCH_TIME);
                    } else {
                        autoPlay = true;
                        startButton.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        LogUtils.e("ReplayWebActivity", "ivStart reLoad loadingUrl = " + ServerUrls.hssBoardUrl);
                        webView.loadUrl(loadingUrl);
                    }
                    break;
                }
                case R.id.rl_loading:
                case R.id.rl_webview: {
                    // Debounce: while a click message is pending, further taps are dropped, so
                    // taps closer than 100 ms toggle the bar once. JsBridge applies the same rule.
                    if (messageHandler.hasMessages(MSG_CLICK_WEBVIEW)) {
                        return;
                    }
                    messageHandler.sendEmptyMessageDelayed(MSG_CLICK_WEBVIEW, 100);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Turns a reply request from the discussion list into a reply draft: the hint names the author
     * and replyToId holds the target until the next send or until the keyboard hides.
     */
    private CourseDiscussFragment.OnReplyListener replyListener = new CourseDiscussFragment.OnReplyListener() {
        @Override
        public void onReply(LiveChatInfo chat) {
            discussInput.setHint("回复 " + chat.getName() + ":");
            replyToId = chat.getId();
            KeyboardUtils.showKeyboard(discussInput, context);
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns the screen on and keeps it on for as long as the replay window is shown.
        Window window = getWindow();
        ActivityHelper.addActivity(this);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_replay_web);
        ActivityHelper.configure(this);

        if (getIntent().getExtras() != null) {
            lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
            lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
            showCollect = getIntent().getExtras().getBoolean("lesson_show_collect", true);
        }
        // Without a lesson id the method returns before bindViews, so no views are bound and no
        // page load or timer starts.
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            ToastUtils.show("课程信息有误");
            return;
        }
        // Example: with an empty drawing id, meeting id "m1" and id 7, the key becomes "m1_7".
        lessonKey = lessonInfo.getDrawing_id();
        if (TextUtils.isEmpty(lessonKey)) {
            lessonKey = lessonInfo.getMeeting_id() + "_" + lessonInfo.getId();
        }

        // bindViews must run first, since it fills the view fields that every later handler and
        // layout method reads.
        bindViews();
        initReplayHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // replayHelper is forwarded the activity lifecycle; it is null before initReplayHelper and
        // after onDestroy.
        if (replayHelper != null) {
            replayHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (replayHelper != null) {
            replayHelper.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: the helper is released, then pending timers are cancelled, so no delayed
        // message reaches views that are being torn down.
        if (replayHelper != null) {
            replayHelper.release();
            replayHelper = null;
        }
        if (messageHandler != null) {
            // Messages are removed before the field is nulled; MSG_WEBVIEW_TIME_OUT handling and
            // showWebView check the field for null afterwards.
            removeAllMessages();
            messageHandler = null;
        }
        if (webView != null) {
            // The WebView is blanked and detached from its parent before destroy, and its clients
            // are cleared so no page callbacks reach the finishing activity.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        ActivityHelper.removeActivity(this);
    }

    /**
     * Compares the requested orientation, not the current configuration, so any other requested
     * value, such as unspecified, counts as not portrait.
     */
    public boolean isPortrait() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait through toggleFullscreen instead of closing the
        // screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullscreen();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Window attrs = getWindow();
        // The fullscreen window flag is set only in landscape and cleared otherwise, so the status
        // bar comes back in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attrs.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attrs.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        updateLayoutForOrientation();
    }

    protected void initReplayHelper() {
        if (replayHelper == null) {
            replayHelper = new LiveSessionHelper(this);
        }
    }

    private void updateLayoutForOrientation() {
        // Reads the requested orientation set by toggleFullscreen rather than newConfig, so the
        // layout follows what this screen asked for.
        boolean isLandscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int visibilityState = isLandscape ? View.GONE : View.VISIBLE;
        if (rootLayout != null) {
            rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Only students have tabs to hide; for other users the tabs keep the state that
        // showIntroduceOnly or setupTabs left.
        if (UserManager.getInstance().isStudent()) {
            if (tabLayout != null) {
                tabLayout.setVisibility(visibilityState);
            }
            if (viewPager != null) {/* Tab切换页面 */
                viewPager.setVisibility(visibilityState);
            }
        }

        if (isLandscape) {
            // Landscape: the title bar and input bar are hidden and the player area fills the
            // screen, and the top bar is set to auto-hide 10 s after the change.
            titleBar.setVisibility(View.GONE);
            contentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomLayout.setVisibility(View.GONE);
            landscapeShowLayout.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.GONE);
            setDiscussVisible(false);
            rootLayout.setPadding(0, 0, 0, 0);
            if (messageHandler.hasMessages(MSG_LANDSCAPE_TOP_LAYOUT_TIME)) {
                messageHandler.removeMessages(MSG_LANDSCAPE_TOP_LAYOUT_TIME);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_LANDSCAPE_TOP_LAYOUT_TIME, 10 * 1000);
        } else {
            ViewUtils2.setupStatusBar(activity, R.id.root_view);
            titleBar.setVisibility(View.VISIBLE);
            contentContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The input bar shows only on the discussion tab at index 1; when tabs were never set
            // up, getSelectedTabPosition returns -1 and the bar stays hidden.
            if (tabLayout.getSelectedTabPosition() == 1) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
            fullscreenButton.setVisibility(View.VISIBLE);
            landscapeShowLayout.setVisibility(View.INVISIBLE);
        }

        // Both orientations end with the chat overlay closed, the landscape top bar hidden and the
        // keyboard dismissed.
        setDiscussVisible(false);
        landscapeTopLayout.setVisibility(View.GONE);
        contentContainer.requestLayout();
        KeyboardUtils.hideKeyboard(discussInput, context);
    }

    private void setDiscussVisible(boolean show) {
        // Keeps the overlay button's selected state and the chat list's visibility in step; the
        // click handler toggles by reading that state.
        discussTopButton.setSelected(show);
        discussRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void toggleLandscapeTop() {
        // Any tap cancels the pending auto-hide, so a bar shown by hand stays until the next tap
        // or orientation change.
        if (messageHandler.hasMessages(MSG_LANDSCAPE_TOP_LAYOUT_TIME)) {
            messageHandler.removeMessages(MSG_LANDSCAPE_TOP_LAYOUT_TIME);
        }
        if (landscapeTopLayout.getVisibility() == View.VISIBLE) {
            landscapeTopLayout.setVisibility(View.GONE);
        } else {
            landscapeTopLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleFullscreen() {
        // Switches only between explicit landscape and portrait requests, so any other requested
        // orientation leaves the screen unchanged. Entering landscape also fetches the chat list,
        // with exceptions printed rather than thrown.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            try {
                loadLiveChat();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleCollect() {
        // Skipped without a lesson id; otherwise the request follows the button's current
        // selection, which the click handler has already flipped.
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }
        try {
            if (collectButton.isSelected()) {
                Map<String, String> params = new HashMap<>();
                params.put("lessonId", lessonInfo.getLesson_id());
                ApiClient.createGootsService(DiscussionApi.class)
                        .addFavorite(params)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // A CollectEvent is posted whenever a response arrives, whatever
                                // its HTTP status, so EventBus subscribers can refresh their
                                // favourites.
                                EventBus.getDefault().post(new CollectEvent());
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("lessonId", lessonInfo.getLesson_id());
                ApiClient.createGootsService(DiscussionApi.class)
                        .removeFavorite(params)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                EventBus.getDefault().post(new CollectEvent());
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLiveChat() {
        // Request parameters start from the login parameters and add lesson_id from getId(), not
        // from getLesson_id(), together with chat_id "0" and show_all "1".
        Map map = AppPreferences.getInstance().getLoginParams();
        map.put("lesson_id", "" + this.lessonInfo.getId());
        map.put("chat_id", "0");
        map.put("show_all", "1");
        map.put("isClass", "true");
        ApiClient.createService(LessonApi.class)
                .getChatList(map)
                .enqueue(new Callback<LiveChatBean>() {
                    @Override
                    public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                        // Code 0 marks success. The list is cleared and then refilled, so entering
                        // landscape again replaces the rows instead of appending duplicates.
                        if (response.body() != null && response.body().getCode() == 0) {
                            if (chatList.size() > 0) {
                                chatList.clear();
                                chatAdapter.notifyDataSetChanged();
                            }
                            chatList.addAll(response.body().getChat_list());
                            chatAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<LiveChatBean> call, Throwable t) {

                    }
                });
    }

    private void removeAllMessages() {
        // Cancels every timer code this screen uses; it is called from onDestroy while
        // messageHandler is still non-null.
        messageHandler.removeMessages(MSG_UPDATE_WATCH_TIME);
        messageHandler.removeMessages(MSG_AUTO_PLAY);
        messageHandler.removeMessages(MSG_WEBVIEW_TIME_OUT);
        messageHandler.removeMessages(MSG_CLICK_WEBVIEW);
        messageHandler.removeMessages(MSG_LANDSCAPE_TOP_LAYOUT_TIME);
    }

    /**
     * Sets the button's selected state from the server's favourite flag; it is called from
     * bindViews only when the collect button is shown.
     */
    private void loadCollectState() {
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", lessonInfo.getLesson_id());
        ApiClient.createGootsService(DiscussionApi.class)
                .getFavoriteState(params)
                .enqueue(new Callback<GootsFavoriteResourceResult>() {
                    @Override
                    public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            collectButton.setSelected(response.body().isIs_collect());
                        }
                    }

                    @Override
                    public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {

                    }
                });
    }

    private void showIntroduceOnly() {
        // Replaces the tabs with a single introduction fragment in frame_container, always created
        // with lessonToTeacher false.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        frameContainer.setVisibility(View.VISIBLE);

        introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, false);
        // Casting context assumes it is this FragmentActivity.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_container, introduceFragment);
        ft.commit();
    }

    /**
     * Must run after lessonInfo and showCollect are set, since it reads both. It binds views, sets
     * titles and the collect button, builds the board URL, starts loading with a timeout,
     * registers the JS bridge and click listeners, then picks the tab or introduction-only layout.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.title_bar);
        ViewUtils2.setupStatusBar(activity, R.id.root_view);

        leftImage = findViewById(R.id.left_image);
        titleText = findViewById(R.id.title);
        collectButton = findViewById(R.id.iv_collect);
        coverImage = findViewById(R.id.cover);
        startButton = findViewById(R.id.iv_start);
        loadingProgress = findViewById(R.id.pb_loading);
        webContainer = findViewById(R.id.rl_webview);
        loadingLayout = findViewById(R.id.rl_loading);
        contentContainer = findViewById(R.id.fl_container);
        tabLayout = findViewById(R.id.tab_layout);/* 导航栏 */
        viewPager = findViewById(R.id.viewpager);/* Tab切换页面 */
        frameContainer = findViewById(R.id.frame_container);
        layerView = findViewById(R.id.view_layer);
        discussInput = findViewById(R.id.edt_discuss);
        discussCheckBox = findViewById(R.id.checkbox);
        bottomLayout = findViewById(R.id.rl_bottom);
        webView = findViewById(R.id.web_view);
        landscapeTopLayout = findViewById(R.id.ll_landscape_top);
        landscapeShowLayout = findViewById(R.id.ll_landscape_show);
        landscapeBackButton = findViewById(R.id.iv_landscape_back);
        landscapeTitle = findViewById(R.id.tv_landscape_title);
        discussTopButton = findViewById(R.id.iv_discuss_top);
        fullscreenButton = findViewById(R.id.iv_fullscreen);
        discussRecyclerView = findViewById(R.id.rv_discuss);

        if (!TextUtils.isEmpty(lessonInfo.getName())) {
            titleText.setText(lessonInfo.getName());
            landscapeTitle.setText(lessonInfo.getName());
        }
        // The collect button needs both the stored double-mode flag and the showCollect extra;
        // only then is the favourite state fetched.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && showCollect) {
            collectButton.setVisibility(View.VISIBLE);
            collectButton.setOnClickListener(clickListener);
            loadCollectState();
        } else {
            collectButton.setVisibility(View.GONE);
        }

        chatAdapter = new MessageAdapter(context, chatList);
        discussRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        discussRecyclerView.setAdapter(chatAdapter);

        String username = AppPreferences.getInstance().getUserId();
        String password = AppPreferences.getInstance().getYxToken();
        // Example shape: hssBoardUrl + "?is_replay=true&id=<lesson id>&type=lesson&login=<user
        // id>&passwd=<token>", with both values taken from AppPreferences.
        loadingUrl = ServerUrls.hssBoardUrl + "?is_replay=true&id="
                + lessonInfo.getLesson_id() + "&type=lesson&login=" + username + "&passwd=" + password;

        WebViewLoader loader = new WebViewLoader(activity);
        loadingProgress.setProgress(0);
        // The page stays hidden behind the loading layout until showWebView; the timeout posted
        // below makes sure that happens within 10 s even without a finish callback.
        webView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        messageHandler.sendEmptyMessageDelayed(MSG_WEBVIEW_TIME_OUT, 10 * 1000);

        // Finish and error both lead to showWebView, so it can run more than once per load;
        // progress values drive the loading bar.
        loader.load(webView, loadingUrl, new WebViewLoader.LoadListener() {
            @Override
            public void onReceivedError() {
                LogUtils.d("CoachReplayUI clientOnReceivedError");
                showWebView();
            }

            @Override
            public void onPageStarted() {
                LogUtils.d("CoachReplayUI clientOnPageStarted");
            }

            @Override
            public void onProgressChanged(int progress) {
                loadingProgress.setProgress(progress);
            }

            @Override
            public void onPageFinished() {
                LogUtils.d("CoachReplayUI clientOnPageFinished");
                showWebView();
            }
        });

        LogUtils.e(TAG, "loadingUrl=" + ServerUrls.hssBoardUrl);
        // Exposes JsBridge to page scripts under the name "jsBridge", letting a tap on the board
        // reach the handler.
        webView.addJavascriptInterface(new JsBridge(), "jsBridge");

        leftImage.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        landscapeBackButton.setOnClickListener(clickListener);
        discussTopButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        loadingLayout.setOnClickListener(clickListener);
        webContainer.setOnClickListener(clickListener);

        // Non-student users in double mode (the flag defaults to true here) get only the
        // introduction; everyone else gets the two-tab layout.
        if (!UserManager.getInstance().isStudent()
                && AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            showIntroduceOnly();
        } else {
            setupTabs();
        }
    }

    /**
     * Builds the introduction and discussion pager, styles the tab strip, and wires the discussion
     * input, keyboard overlay, reply target and filter checkbox to the discussion fragment.
     */
    private void setupTabs() {

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // With two tabs, a limit of 1 keeps both pages alive, so switching tabs does not recreate
        // the discussion list.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // Treats the TabLayout's first child as its tab strip and draws a divider between tabs,
        // padded 14 dp top and bottom.
        LinearLayout slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
        slidingTabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        slidingTabStrip.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.vertical_line_shape));
        slidingTabStrip.setDividerPadding(DensityUtils.dp2px(14));
        setTabSpacing(tabLayout, 42, 42);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // lessonToTeacher reaches the introduction fragment only for students in double mode;
        // other cases pass false.
        if (UserManager.getInstance().isStudent()
                && AppPreferences.getInstance().getBooleanWithDefault("current_mode_is_double", true)) {
            introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, lessonToTeacher);
        } else {
            introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, false);
        }
        // Fragments are added in the order of tabTitles, because TabPagerAdapter takes its count
        // from tabTitles and its items from this list.
        fragments.add(introduceFragment);

        discussFragment = CourseDiscussFragment.newInstance(lessonInfo);
        discussFragment.setOnReplyListener(replyListener);
        fragments.add(discussFragment);

        discussInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input made only of whitespace is cleared. The watcher is removed around setText
                // so that clearing does not call this method again.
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
        // Sending is handled in onDiscussEditorAction using the current replyToId.
        discussInput.setOnEditorActionListener((v, actionId, event) -> onDiscussEditorAction(v, actionId, event));
        discussInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the dimming layer and keyboard appear; returning false lets the
                // EditText still handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layerView.setVisibility(View.VISIBLE);
                    KeyboardUtils.showKeyboard(discussInput, context);
                }
                return false;
            }
        });
        KeyboardUtils.setKeyboardListener(activity, discussInput, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShow() {
                // While the keyboard is up, the layer catches outside taps, and the filter
                // checkbox is hidden to make room for input.
                layerView.setVisibility(View.VISIBLE);
                discussCheckBox.setVisibility(View.GONE);
                discussInput.setFocusable(true);
                discussInput.setFocusableInTouchMode(true);
                discussInput.requestFocus();
                discussInput.findFocus();
            }

            @Override
            public void onKeyboardHide() {
                layerView.setVisibility(View.GONE);
                // Hiding the keyboard drops any reply target, so the next message is top-level
                // unless a reply is chosen again.
                replyToId = 0;
                discussInput.setHint(R.string.course_chat_after_class_hint);
                discussCheckBox.setVisibility(View.VISIBLE);
                discussInput.clearFocus();
            }
        });
        layerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimming layer closes the keyboard, which in turn fires
                // onKeyboardHide.
                KeyboardUtils.hideKeyboard(discussInput, context);
            }
        });
        discussCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Checking the box turns on the discussion fragment's filter and switches the
                    // label to its highlight colour; exceptions are printed.
                    discussFragment.setFilterEnabled(isChecked);
                    discussCheckBox.setTextColor(Color.parseColor(isChecked ? "#2ec4a9" : "#333333"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean onDiscussEditorAction(TextView v, int actionId, KeyEvent event) {
        // Blank input returns true, consuming the action without sending. Only IME_ACTION_SEND
        // sends the trimmed text with replyToId, hides the keyboard and clears the field; every
        // other path returns false.
        String content = discussInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            try {
                if (!TextUtils.isEmpty(content)) {
                    discussFragment.sendMessage(content, replyToId);
                    KeyboardUtils.hideKeyboard(discussInput, context);
                }
                discussInput.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Gives each tab equal width with the requested side margins, converted from dp with
     * DensityUtils. For example, 42 and 42 put dp2px(42) pixels on each side of every tab.
     */
    public void setTabSpacing(TabLayout tabLayout, int startDp, int endDp) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStripField = null;
        try {
            // getDeclaredField searches only the runtime class's own fields. If the field is not
            // found, the exception is printed and no tab changes.
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStripField != null) {
            tabStripField.setAccessible(true);
            LinearLayout llTabStrip = null;
            try {
                llTabStrip = (LinearLayout) tabStripField.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (llTabStrip != null) {
                int startDpi = DensityUtils.dp2px(startDp);
                int endDpi = DensityUtils.dp2px(endDp);

                for (int i = 0; i < llTabStrip.getChildCount(); i++) {
                    View child = llTabStrip.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    // Zero width with weight 1 splits the strip's width evenly across tabs once
                    // the margins are taken out.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = startDpi;
                    params.rightMargin = endDpi;
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            }
        }
    }

    /**
     * Reached from the load finish, the load error or the timeout. It cancels the pending timeout,
     * and the hasMessages check keeps at most one autoplay pending however many times it runs.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_WEBVIEW_TIME_OUT);
        }
        if (autoPlay) {
            LogUtils.d("CoachReplayUI autoPlay playVideo()");
            if (!messageHandler.hasMessages(MSG_AUTO_PLAY)) {
                messageHandler.sendEmptyMessageDelayed(MSG_AUTO_PLAY, 1000);
            }
        } else {
            // Without autoPlay the start button appears, and playback waits for a tap.
            startButton.setVisibility(View.VISIBLE);
        }
    }

    private void reportWatched() {
        try {
            // Posts the seconds since the first report. Exceptions, such as a null lessonInfo, are
            // printed rather than thrown.
            Map<String, String> param = AppPreferences.getInstance().getLoginParams();
            param.put("lessonId", lessonInfo.getLesson_id());
            // The first report comes as playback starts; each one sends the seconds since then.
            if (watchStartTime == 0) {
                watchStartTime = SystemClock.elapsedRealtime();
            }
            // Whole seconds are floored, so 45.9 s elapsed is sent as "45"; the first report
            // always sends "0".
            param.put("watchedSecond", String.valueOf((SystemClock.elapsedRealtime() - watchStartTime) / 1000));
            ApiClient.createService(LessonApi.class)
                    .reportWatchTime(param)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page scripts call methods here on a WebView thread, not the main thread, so the tap is only
     * posted to messageHandler, which toggles the top bar on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void clickWhiteBoard(String msg) {
            LogUtils.e(TAG, "JsBridge clickWhiteBoard");
            // Same 100 ms debounce as the tap handler for rl_loading and rl_webview, so a tap
            // reported by both the page and the container toggles once.
            if (messageHandler.hasMessages(MSG_CLICK_WEBVIEW)) {
                return;
            }
            messageHandler.sendEmptyMessageDelayed(MSG_CLICK_WEBVIEW, 100);
        }
    }

    /**
     * Serves the fragments prepared in setupTabs; tabTitles and fragments must keep the same
     * length and order, or getItem will go out of range.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources indexed like fragments: course info first, then
            // discussion.
            return context.getResources().getString(tabTitles[position]);
        }
    }
}
