/*
 * Plays back a recorded one-to-one coaching session: the drawing id from the intent and the stored
 * login values build a board page URL, which loads into a WebView behind a loading screen while
 * the session subject and chat history are fetched in parallel over Retrofit. A main-thread
 * Handler coordinates the screen with delayed messages: it toggles the top bar, hides the bar
 * after ten seconds, ends the loading screen after a ten-second timeout, and starts playback by
 * calling the page's playVideo() script. Page finish, load error and timeout all end loading
 * through onPageLoaded, which then shows the start button or schedules auto-play. onDestroy clears
 * every queued message and tears the WebView down.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.MessageAdapter;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.helper.LiveSessionHelper;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.api.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.utils.WebViewLoader;
import cn.edu.pellazo.aicfe.goots.view.MaxHeightRecycleView;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen replay screen; every view and handler call runs on the main thread except JsBridge
 * callbacks, which hand their work to the handler.
 */
public class CoachReplayWebActivity extends AppCompatActivity {
    private Context context;
    private Activity activity;
    private LiveSessionHelper lifecycleHelper;
    private WebView webView;                    //显示web页面
    private TextView loadingText;
    private ProgressBar progressLoading;
    private RelativeLayout loadingLayout;       //页面加载时的界面
    private ImageView backButton;               //返回按钮
    private TextView titleText;                  //标题
    private ImageView discussToggle;            //打开或关闭聊天列表
    private LinearLayout topLayout;             //顶部布局
    private MaxHeightRecycleView discussList;
    private ImageView startButton;              //开始按钮
    private ImageView coverImage;               //封面
    /**
     * Set only when the start button is pressed before the page is visible; onPageLoaded reads it
     * and MSG_AUTO_PLAY resets it after playing.
     */
    private boolean autoPlay = false;           //是否自动播放
    /**
     * Built once in initViews and reused when the start button reloads the page.
     */
    private String loadingUrl = "";
    private CoachHistoryInfo historyInfo;       //获得回放信息
    private MessageAdapter messageAdapter;                  //聊天的适配器
    /**
     * The same list instance is given to MessageAdapter, so loadMessages refills it in place and
     * then notifies the adapter.
     */
    private List<MessageInfo> messages = new ArrayList<>(); //获得的聊天信息
    /**
     * Read from the "drawing_id" intent extra; the page URL, the history request and the message
     * request all depend on it.
     */
    private String drawingId;                   //获得对应回放的id
    private WebViewLoader webViewLoader;

    /**
     * Only the subject title is taken from the result; the board itself is loaded from loadingUrl,
     * not from this response.
     */
    private void loadReplayInfo() {
        if (TextUtils.isEmpty(drawingId)) {
            ToastUtils.show("无法获取回放信息，请重试。");
            return;
        }

        ApiClient.create(LessonApi.class)
                .getCoachHistory(drawingId, AppPreferences.getInstance().getLoginParams())
                .enqueue(new Callback<CoachHistoryResult>() {
                    @Override
                    public void onFailure(Call<CoachHistoryResult> call, Throwable t) {
                        ToastUtils.show("无法获取回放信息，请重试。");
                    }

                    @Override
                    public void onResponse(Call<CoachHistoryResult> call, Response<CoachHistoryResult> response) {
                        // Success needs a 2xx response with a body, a conference and a non-empty
                        // board file URL; any other outcome shows the same retry toast as a
                        // network failure.
                        if (response.isSuccessful() && response.body() != null) {
                            CoachHistoryResult result = response.body();
                            if (result.getConference() != null &&
                                    !TextUtils.isEmpty(result.getConference().getBoard_file_url())) {
                                historyInfo = result.getConference();
                                showSubjectTitle();
                                return;
                            }
                        }

                        ToastUtils.show("无法获取回放信息，请重试。");
                    }
                });
    }


    /**
     * The login parameter map gets drawing_id and isClass added before it is sent as the query.
     */
    private void loadMessages() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("isClass", "true");
        ApiClient.create(LessonApi.class)
                .getMessages(params)
                .enqueue(new Callback<MessageBean>() {
                    @Override
                    public void onFailure(Call<MessageBean> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<MessageBean> call, Response<MessageBean> response) {
                        // Only a body with code 0 replaces the list; network failures and other
                        // codes leave the current messages as they are, with no message to the
                        // user.
                        if (response.body() != null && response.body().getCode() == 0) {
                            // Clearing and notifying first keeps the adapter in step with the
                            // emptied list before the new messages are added.
                            if (messages.size() > 0) {
                                messages.clear();
                                messageAdapter.notifyDataSetChanged();
                            }
                            messages.addAll(response.body().getMessages());
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Registered under the name "jsBridge", so the page calls it as a JavaScript object; WebView
     * runs these methods off the UI thread, so the work is posted to the handler.
     */
    private class JsBridge {
        @JavascriptInterface
        public void clickWhiteBoard(final String drawingId) {
            LogUtils.e("CoachReplayWebActivity", "JsBridge clickWhiteBoard");
            // A toggle already queued within the last 100 ms absorbs this tap, so quick repeated
            // taps from the page cannot flip the top bar twice.
            if (handler.hasMessages(MSG_TOGGLE_TOP_LAYOUT)) {
                return;
            }

            handler.sendEmptyMessageDelayed(MSG_TOGGLE_TOP_LAYOUT, 100);
        }

    }

    private void initViews() {
        progressLoading = findViewById(R.id.pb_loading);
        loadingText = findViewById(R.id.tv_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.tv_title);
        discussToggle = findViewById(R.id.iv_discuss_top);
        topLayout = findViewById(R.id.layout_top);
        RelativeLayout webContainer = findViewById(R.id.rl_webview);
        OneToOneScaleRelativeLayout scaleView = findViewById(R.id.scale_view);
        discussList = findViewById(R.id.rv_discuss);
        startButton = findViewById(R.id.iv_start);
        coverImage = findViewById(R.id.cover);
        webView = findViewById(R.id.web_view);

        // Placeholder title; showSubjectTitle appends the subject once the history request
        // succeeds.
        titleText.setText("一对一辅导");
        //设置监听器
        backButton.setOnClickListener(clickListener);
        discussToggle.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        loadingLayout.setOnClickListener(clickListener);

        //初始化聊天框消息列表
        messageAdapter = new MessageAdapter(context, messages, true);
        discussList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        discussList.setAdapter(messageAdapter);

        //获得加载对应回放url
        final String user     = AppPreferences.getInstance().getUserId();
        final String password = AppPreferences.getInstance().getYxToken();
        // For drawing id 42, the URL is hssBoardUrl +
        // "?is_replay=true&id=42&type=guide&login=<user>&passwd=<token>"; passwd is kept last so
        // urlForLog can cut it off.
        loadingUrl           = ServerUrls.hssBoardUrl + "?is_replay=true&id=" + drawingId + "&type=guide" + "&login=" + user + "&passwd=" + password;
        LogUtils.e("CoachReplayWebActivity","loadingUrl=" + urlForLog());
        //将java中的方法添加到JS对象中
        webView.addJavascriptInterface(new JsBridge(), "jsBridge");

        //创建WebView加载工具
        webViewLoader = new WebViewLoader(activity);

        //进度条归零
        progressLoading.setProgress(0);

        //开始加载页面时，只显示加载页面
        webView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);

        //设置自动加载超过10s时跳过加载显示页面
        handler.sendEmptyMessageDelayed(MSG_WEBVIEW_TIME_OUT, 10000);

        // Error and finish both go to onPageLoaded, so a failed load still reveals the WebView
        // rather than leaving the loading screen up.
        webViewLoader.load(webView, loadingUrl, new WebViewLoader.LoadListener() {
            @Override
            public void onReceivedError() {
                LogUtils.d("CoachReplayUI clientOnReceivedError");
                onPageLoaded();
            }

            @Override
            public void onPageStarted() {
                LogUtils.d("CoachReplayUI clientOnPageStarted");
            }

            @Override
            public void onProgressChanged(int newProgress) {
                progressLoading.setProgress(newProgress);
            }

            @Override
            public void onPageFinished() {
                LogUtils.d("CoachReplayUI clientOnPageFinished");
                onPageLoaded();
            }
        });
    }

    //日志中不带密码的url
    private String urlForLog() {
        // Everything from "&passwd=" on is dropped, e.g. "...&login=7&passwd=x" logs as
        // "...&login=7"; a URL without that marker is logged whole.
        int index = loadingUrl.indexOf("&passwd=");
        return index < 0 ? loadingUrl : loadingUrl.substring(0, index);
    }

    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_discuss_top:
                toggleDiscuss();
                break;
            case R.id.iv_start:

                // When the page is already visible playback starts at once; otherwise the page
                // reloads with autoPlay set, so onPageLoaded queues playback after the load.
                if (webView.getVisibility() == View.VISIBLE) {
                    startButton.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    webView.evaluateJavascript("javascript:playVideo()", null);
                } else {
                    autoPlay = true;
                    startButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    LogUtils.e("CoachReplayWebActivity","ivStart reLoad loadingUrl = " + urlForLog());
                    webView.loadUrl(loadingUrl);
                }
                //继续切换顶部布局
            case R.id.rl_loading:
                // The iv_start case has no break and falls through to here, so pressing start also
                // schedules a top-bar toggle; the return and the break end the method the same
                // way.
                if (handler.hasMessages(MSG_TOGGLE_TOP_LAYOUT)) {
                    return;
                }

                handler.sendEmptyMessageDelayed(MSG_TOGGLE_TOP_LAYOUT, 100);

                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onViewClick(view);
        }
    };

    /**
     * Created on the main thread during construction, so every message is handled on the main
     * looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TOGGLE_TOP_LAYOUT:
                    toggleTopLayout();
                    break;
                case MSG_AUTO_PLAY:
                    LogUtils.e("CoachReplayWebActivity","MSG_AUTO_PLAY autoPlay playVideo()");
                    // Runs 1000 ms after onPageLoaded so the page's scripts have time to be ready
                    // before playVideo() is called.
                    webView.evaluateJavascript("javascript:playVideo()", null);
                    coverImage.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    autoPlay = false;
                    break;
                case MSG_TOP_LAYOUT_GONE:
                    // The automatic hide is skipped while the chat list is open, so an open
                    // conversation keeps the top bar on screen.
                    if (topLayout.getVisibility() == View.VISIBLE && discussList.getVisibility() == View.GONE) {
                        topLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_WEBVIEW_TIME_OUT:
                    // Guards the case where the WebView has already been released in onDestroy.
                    if (webView != null) {
                        onPageLoaded();
                        if (handler != null) {
                            handler.removeMessages(MSG_WEBVIEW_TIME_OUT);
                            LogUtils.e("CoachReplayWebActivity","MSG_WEBVIEW_TIME_OUT_TWICE");
                        }
                    }
                    break;
            }
        }
    };

    //显示页面并隐藏加载界面
    private void onPageLoaded() {
        webView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (handler != null) {
            handler.removeMessages(MSG_WEBVIEW_TIME_OUT);
        }

        if (autoPlay) {
            LogUtils.d("CoachReplayUI autoPlay playVideo()");
            // The pending check keeps repeated calls within one second from queuing playVideo()
            // twice.
            if (!handler.hasMessages(MSG_AUTO_PLAY)) {
                handler.sendEmptyMessageDelayed(MSG_AUTO_PLAY, 1000);
            }
        } else {
            startButton.setVisibility(View.VISIBLE);
        }
    }


    private void showSubjectTitle() {
        titleText.setText("一对一辅导 - " + historyInfo.getSubject());
    }

    /**
     * The toggle's selected state mirrors whether the chat list is visible, so the icon shows open
     * or closed.
     */
    private void toggleDiscuss() {
        //当聊天列表显示时
        if (discussList.getVisibility() == View.VISIBLE) {
            //列表消失
            discussList.setVisibility(View.GONE);
            //开关状态变为关闭
            discussToggle.setSelected(false);
        } else {
            //列表显示
            discussList.setVisibility(View.VISIBLE);
            //开关状态变为打开
            discussToggle.setSelected(true);
        }
    }

    /**
     * Any manual toggle cancels the pending ten-second auto-hide; showing the bar again does not
     * schedule a new one, so it then stays until the next toggle.
     */
    private void toggleTopLayout() {
        //取消自动隐藏顶部布局
        if (handler.hasMessages(MSG_TOP_LAYOUT_GONE)) {
            handler.removeMessages(MSG_TOP_LAYOUT_GONE);
        }
        //关闭上方文字和图标
        if (topLayout.getVisibility() == View.VISIBLE) {
            // Hiding the top bar also closes the chat list and resets its toggle, since the list
            // is reached from the bar.
            topLayout.setVisibility(View.GONE);
            discussList.setVisibility(View.GONE);
            discussToggle.setSelected(false);
        } else {
            //打开上方文字和图标
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the helper only once; onDestroy releases it and sets the field to null, and onResume
     * and onPause forward to it only while it exists.
     */
    protected void initLifecycleHelper () {
        if (null == lifecycleHelper) {
            lifecycleHelper = new LiveSessionHelper(this);
        }
    }

    /**
     * Message "what" codes for the handler; only their distinctness matters, since each switch
     * case and removeMessages call matches on them.
     */
    private static final int MSG_TOGGLE_TOP_LAYOUT = 0x222;
    private static final int MSG_TOP_LAYOUT_GONE = 0x555;
    private static final int MSG_WEBVIEW_TIME_OUT = 0x333;
    private static final int MSG_AUTO_PLAY = 0x111;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the screen on and turns it on while the replay is open, and hides the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_coach_replay_web);

        activity = this;
        context = this;

        if (null != this.getIntent().getExtras()) {
            drawingId = this.getIntent().getExtras().getString("drawing_id");
        }

        // With no drawing id the method returns after the toast, so no views are bound, no
        // requests are made and the handler gets no messages.
        if (TextUtils.isEmpty(drawingId)) {
            ToastUtils.show("辅导数据有误");
            return;
        }
        LogUtils.d("drawing_id is " + drawingId);

        initViews();
        initLifecycleHelper();
        loadMessages();
        loadReplayInfo();
        // The top bar hides itself after ten seconds unless a toggle cancels this message first.
        handler.sendEmptyMessageDelayed(MSG_TOP_LAYOUT_GONE, 10 * 1000);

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

        if (lifecycleHelper != null) {
            lifecycleHelper.release();
            lifecycleHelper = null;
        }

        // All four message types are removed before the handler is set to null, so no delayed
        // message runs against views that are being destroyed.
        if (handler != null) {
            handler.removeMessages(MSG_TOGGLE_TOP_LAYOUT);
            handler.removeMessages(MSG_WEBVIEW_TIME_OUT);
            handler.removeMessages(MSG_TOP_LAYOUT_GONE);
            handler.removeMessages(MSG_AUTO_PLAY);
            handler = null;
        }

        // The page is blanked and the WebView is detached from its parent before destroy()
        // releases its resources; the field is then set to null, which the timeout branch checks.
        if (null != webView) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            // 移除 WebViewClient
            webView.setWebViewClient(null);
            // 释放资源
            webView.destroy();
            webView = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume and pause are forwarded so the helper follows the activity's foreground state.
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

}
