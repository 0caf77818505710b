/*
 * Shows an evaluation web page in a WebView built in code and passes it a JSON payload assembled
 * from the launching intent. onCreate sets the title, builds the WebView, then calls initData,
 * which chooses one of two page URLs by course_type and stores a javascript: call in
 * pendingScript. onPageFinished runs that call once the matching URL finishes loading. A timeout
 * message is armed in onPageStarted and cleared in onPageFinished, and it blanks the page if
 * loading stalls. The page answers through JsBridge, registered as "android": coach results close
 * the screen directly, while a live result with a positive score is first posted to one of two
 * server endpoints.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DeviceInfo;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.MessageTimer;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluateWebActivity extends BaseActivity {
    private static final String TAG = "EvaluateWebActivity";
    /**
     * onPageFinished compares the finished URL with these two strings exactly, so the payload is
     * injected only when the loaded URL equals one of them; a page that ends on a different URL
     * gets no call.
     */
    private static final String GUIDE_EVALUATE_URL = ServerUrls.local(ServerUrls.filesUrl) + "pingjia/guideApp.html";
    private static final String LIVE_EVALUATE_URL = ServerUrls.local(ServerUrls.filesUrl) + "pingjia/liveLessonApp.html";
    private RelativeLayout commonProblemLayout;
    private ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private WebView webView;
    private WebSettings webSettings;
    private LoadingDialog submitDialog;
    private String drawingId, lessonId;
    /**
     * Delay in milliseconds handed to MessageTimer in onPageStarted; if onPageFinished has not
     * removed the message within this time, timeoutHandler blanks the page.
     */
    private long pageTimeoutMs = 6000;
    /**
     * The same id is used to send and to remove the timeout message, so each call that removes it
     * cancels any pending timeout.
     */
    private static final int PAGE_LOADING_TIMEOUT_ID = 1001;
    /**
     * 0 is a guide-teacher evaluation, 1 a coach-history evaluation, and 2 or 3 a live lesson; the
     * static starters below only ever send 0, 1 or 2.
     */
    private int courseType = 0;
    /**
     * Seconds sent as "length" for types 0 and 1; for the live types, duration is sent instead and
     * is posted again in submitLiveScore.
     */
    private int lessonLength = 0;
    private long duration = 0l;

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.clearHistory();
            }
        }
    };

    /**
     * The JSON is placed between single quotes inside a javascript: call. Backslashes are doubled
     * first so the backslashes added before quotes are not doubled again; for example a'b\c
     * becomes a\'b\\c. U+2028 and U+2029 are legal raw inside JSON but end a line inside a
     * JavaScript string literal, so they are written as escapes. Double quotes need no escaping
     * inside single quotes.
     */
    private static String escapeForSingleQuotedJs(String content) {
        return content.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Called from the Retrofit callbacks; the checks make it a no-op when the dialog was never
     * created or is already closed.
     */
    private void dismissDialog() {
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    /**
     * When there are no extras, the screen closes before anything loads. Otherwise each case
     * builds a map, serializes it with JsonUtils2, escapes it, and sets pendingScript before
     * loadUrl, so the script is ready by the time onPageFinished runs. Any exception, such as a
     * missing or wrongly typed serializable extra, is logged, and the page load after it in that
     * case is skipped.
     */
    private void initData() {
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        GootsLog.logErrorWithLocation(TAG, "initData", "");

        try {
            courseType = getIntent().getExtras().getInt("course_type");
            switch (courseType) {
                case 0:
                    drawingId = getIntent().getExtras().getString("drawing_id");
                    GuideTeacherInfo info = (GuideTeacherInfo) getIntent().getExtras().getSerializable("teacher_info");
                    // The stored lesson length is looked up with drawingId as the preference key.
                    lessonLength = AppPreferences.getInstance().getInt(drawingId);
                    Map<String, Object> coachEvaluate = new HashMap<>();
                    coachEvaluate.put("login", AppPreferences.getInstance().getUserId());
                    coachEvaluate.put("passwd", AppPreferences.getInstance().getYxToken());
                    coachEvaluate.put("length", lessonLength);
                    coachEvaluate.put("drawingId", drawingId);
                    coachEvaluate.put("teacherInfo", info);
                    // Produces "Android;<os version>;<brand>:<model>;<app version name>"; the same
                    // format is repeated in the other two cases.
                    coachEvaluate.put("platform", "Android;" + DeviceInfo.getOsVersion() + ";" + DeviceInfo.getBrand() + ":" + DeviceInfo.getModel() + ";" + AppUtil.getVersionName(MyApplication.appContext));
                    String firstCaochContent = JsonUtils2.toJson(coachEvaluate);
                    GootsLog.logErrorWithLocation(TAG, "initData", "TYPE_FIRST_COACH coachEvaluate json ready");
                    firstCaochContent = escapeForSingleQuotedJs(firstCaochContent);
                    pendingScript = "javascript:" + "coachEvaluate('" + firstCaochContent + "')";
                    webView.loadUrl(GUIDE_EVALUATE_URL);
                    GootsLog.logErrorWithLocation(TAG, "initData", "\u5f53\u524d\u52a0\u8f7durl\uff1a" + GUIDE_EVALUATE_URL);
                    break;
                case 1:
                    CoachHistoryInfo historyInfo = (CoachHistoryInfo) getIntent().getExtras().getSerializable("course_not_score");
                    drawingId = historyInfo.getDrawing_id();
                    // Lesson length is end time minus answer time, in seconds. For example,
                    // answers at 10:00:00 and ends at 10:25:30 give 1,530,000 ms / 1000 = 1530.
                    lessonLength = (int) (((DateUtils.parseMillis(historyInfo.getEnd_time())) - DateUtils.parseMillis(historyInfo.getAnswer_time())) / 1000);
                    // Keeps the larger of the computed length and the stored one. For example,
                    // computed 1530 and stored 1800 send 1800, while computed 1530 and stored 1200
                    // keep 1530.
                    if (lessonLength < AppPreferences.getInstance().getInt(drawingId)) {
                        lessonLength = AppPreferences.getInstance().getInt(drawingId);
                    }
                    Map<String, Object> coachEvaluateHistory = new HashMap<>();
                    coachEvaluateHistory.put("login", AppPreferences.getInstance().getUserId());
                    coachEvaluateHistory.put("passwd", AppPreferences.getInstance().getYxToken());
                    coachEvaluateHistory.put("length", lessonLength);
                    coachEvaluateHistory.put("drawingId", drawingId);
                    // Runs before serialization, so the page receives an empty comment and a list
                    // of knowledge names resolved from the comma-separated codes, not the raw
                    // codes.
                    historyInfo.setComment("");
                    historyInfo.setKnowledge_list(getKnowledge(historyInfo.getKnowledge_point()));
                    coachEvaluateHistory.put("historyInfo", historyInfo);
                    coachEvaluateHistory.put("platform", "Android;" + DeviceInfo.getOsVersion() + ";" + DeviceInfo.getBrand() + ":" + DeviceInfo.getModel() + ";" + AppUtil.getVersionName(MyApplication.appContext));
                    String historyContent = JsonUtils2.toJson(coachEvaluateHistory);
                    GootsLog.logErrorWithLocation(TAG, "initData", "TYPE_COACH coachEvaluate json ready");
                    historyContent = escapeForSingleQuotedJs(historyContent);
                    pendingScript = "javascript:" + "coachEvaluateHistory('" + historyContent + "')";
                    webView.loadUrl(GUIDE_EVALUATE_URL);
                    GootsLog.logErrorWithLocation(TAG, "initData", "\u5f53\u524d\u52a0\u8f7durl\uff1a" + GUIDE_EVALUATE_URL);
                    break;
                case 2:
                // Type 3 shares the live-lesson path with type 2.
                case 3:
                    LessonInfo lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson_info");
                    lessonId = lessonInfo.getLesson_id();
                    String orderId = String.valueOf(lessonInfo.getId());
                    // The stored value is read with lessonId as the key and widened into the long
                    // duration field.
                    duration = AppPreferences.getInstance().getIntWithDefault(lessonId);

                    // When real_name is present it overwrites teacher_name, so the page shows the
                    // real name in that field.
                    if (lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getReal_name())) {
                        lessonInfo.getTeacherbrief().setTeacher_name(lessonInfo.getTeacherbrief().getReal_name());
                    }

                    Map<String, Object> liveEvaluate = new HashMap<>();
                    liveEvaluate.put("login", AppPreferences.getInstance().getUserId());
                    liveEvaluate.put("passwd", AppPreferences.getInstance().getYxToken());
                    liveEvaluate.put("duration", duration);
                    liveEvaluate.put("lessonInfo", lessonInfo);
                    liveEvaluate.put("platform", "Android;" + DeviceInfo.getOsVersion() + ";" + DeviceInfo.getBrand() + ":" + DeviceInfo.getModel() + ";" + AppUtil.getVersionName(MyApplication.appContext));
                    String secondCaochContent = JsonUtils2.toJson(liveEvaluate);
                    secondCaochContent = escapeForSingleQuotedJs(secondCaochContent);
                    GootsLog.logErrorWithLocation(TAG, "initData", "liveEvaluate json ready");
                    pendingScript = "javascript:" + "liveEvaluate('" + secondCaochContent + "')";
                    webView.loadUrl(LIVE_EVALUATE_URL);
                    GootsLog.logErrorWithLocation(TAG, "initData", "\u5f53\u524d\u52a0\u8f7durl\uff1a" + LIVE_EVALUATE_URL);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GootsLog.logErrorStackTrace(TAG, "initData", e);
        }
    }

    private void setupTitle() {
        setTitleText(R.string.evaluate);
        hideFilter();
    }

    /**
     * Must run before initData, because initData loads URLs into the WebView created here. The
     * WebView fills rl_common_problem. The bridge is registered before any page loads, so page
     * scripts can call window.android.coachEvaluateResult and liveEvaluateResult.
     */
    private void initViews() {
        commonProblemLayout = findViewById(R.id.rl_common_problem);
        progressBar = findViewById(R.id.pb_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingText = findViewById(R.id.tv_loading);
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        commonProblemLayout.addView(webView);
        WebView.setWebContentsDebuggingEnabled(false);
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        initWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // JavaScript must be on for both the injected javascript: call and the bridge to work.
        webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 适配手机屏幕
        webSettings.setUseWideViewPort(true);
        // With wide viewport and overview mode together, a page wider than the screen starts
        // zoomed out to fit its width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        //支持自动加载图片并设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);

        // File access is off in all three forms, so only network pages load here.
        webSettings.setAllowFileAccess(false);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Compatibility mode lets the WebView decide which insecure subresources to load on a
        // secure page, instead of always or never loading them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // LOAD_NO_CACHE fetches each page from the network and never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //AppCache路径
        String appCacheDir = FileUtils.cachePath;
        // The AppCache is set up separately, with a limit of 1024 * 1024 * 20 = 20,971,520 bytes,
        // in the app's cache path.
        webSettings.setAppCachePath(appCacheDir);
        //AppCache最大大小
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        //AppCache可读写
        webSettings.setAppCacheEnabled(true);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView webView, String url) {

            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            GootsLog.logInfo(TAG, "onPageFinished");
            // Shows the WebView for any finished URL, including about:blank after a timeout.
            webView.setVisibility(View.VISIBLE);
            // pendingScript is never cleared, so reloading the same page runs the call again.
            if (!TextUtils.isEmpty(pendingScript)
                    && (GUIDE_EVALUATE_URL.equals(url) || LIVE_EVALUATE_URL.equals(url))) {
                webView.evaluateJavascript(pendingScript, null);
            }
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            // Cancels the timeout armed in onPageStarted once the page has finished.
            MessageTimer.removeMessage(activity2, timeoutHandler, PAGE_LOADING_TIMEOUT_ID);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            GootsLog.logInfo(TAG, "onPageStarted");
            // Each navigation resets progress, hides the page behind the loading views and starts
            // a new timeout.
            progressBar.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            MessageTimer.sendMessageDelayed(activity2, timeoutHandler, PAGE_LOADING_TIMEOUT_ID, pageTimeoutMs);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            GootsLog.logErrorWithJson(TAG, "onReceivedError", "error", webResourceError);
            // The overload that takes a WebResourceRequest is also called for subresources, so
            // only a main-frame failure blanks the page.
            if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                // Sends the timeout message at once, so a failed main frame is blanked without
                // waiting the full delay.
                MessageTimer.sendMessage(activity2, timeoutHandler, PAGE_LOADING_TIMEOUT_ID);
            }
        }

        @Override
        @SuppressLint("WebViewClientOnReceivedSslError")
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            GootsLog.logErrorWithJson(TAG, "onReceivedSslError", "error", sslError);
            // Cancelling makes the load fail for any certificate error.
            sslErrorHandler.cancel();  // Android默认的处理方式
        }

        // 只有 http/https 链接在当前 WebView 中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GootsLog.logErrorWithLocation(TAG, "shouldOverrideUrlLoading", "\u5f53\u524d\u52a0\u8f7durl:" + url);
            // http and https links are loaded with loadUrl and marked as handled. That starts a
            // new navigation through onPageStarted, which arms the timeout again. Returning false
            // for other schemes leaves them to the WebView itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * Starts empty so that onPageFinished injects nothing when initData set no script.
     */
    private String pendingScript = "";
    /**
     * Shows page alerts as toasts; returning true stops the WebView from showing its own dialog.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!TextUtils.isEmpty(message)) {
                ToastHelper.showToastText(message);
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Keeps the loading bar in step with page progress between onPageStarted and
            // onPageFinished.
            progressBar.setProgress(newProgress);
        }
    };

    /**
     * Starts a coach-history evaluation (course_type 1); initData reads drawing id and times from
     * the CoachHistoryInfo.
     */
    public static void startCoachHistoryEvaluate(Context context, CoachHistoryInfo historyInfo) {
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_not_score", historyInfo);
        bundle.putInt("course_type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts a live-lesson evaluation (course_type 2), which loads LIVE_EVALUATE_URL.
     */
    public static void startLessonEvaluate(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson_info", lessonInfo);
        bundle.putInt("course_type", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts a guide-teacher evaluation (course_type 0); the drawing id also serves as the
     * preference key for the stored length.
     */
    public static void startGuideTeacherEvaluate(Context context, String drawingId, GuideTeacherInfo info) {
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("drawing_id", drawingId);
        bundle.putSerializable("teacher_info", info);
        bundle.putInt("course_type", 0);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Creates the dialog the first time it is needed and reuses it afterwards; a dialog already on
     * screen is not shown again.
     */
    private void showSubmitDialog() {
        if (submitDialog == null) {
            submitDialog = new LoadingDialog(this);
            submitDialog.setMessage("\u63d0\u4ea4\u4e2d...");
        }
        if (!submitDialog.isShowing()) {
            DialogUtils.showDialog(submitDialog);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        GootsLog.logDivider(TAG, "H5\u8bc4\u4ef7\u65e5\u5fd7");
        setupTitle();
        initViews();
        initData();
    }

    /**
     * Loads a blank page, detaches the WebView from its parent and destroys it, so no page
     * callbacks reach the finished activity. Pending timeout messages are removed before the
     * handler is dropped, and an open submit dialog is dismissed before the window goes away.
     * super.onDestroy is called last.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }

        super.onDestroy();
    }

    public class JsBridge {
        @JavascriptInterface
        public void coachEvaluateResult(String result) {
            GootsLog.logErrorWithLocation(TAG, "coachEvaluateResult", result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    LiveResult liveResult = JsonUtils2.fromJson(result, LiveResult.class);
                    if (liveResult != null && liveResult.isSuccess()) {
                        ToastHelper.showToastText("\u8bc4\u4ef7\u6210\u529f");
                        GootsLog.logErrorWithLocation(TAG, "coachEvaluateResult", "\u8bc4\u4ef7\u6210\u529f");
                        finish();
                    } else {
                        GootsLog.logErrorWithJson(TAG, "coachEvaluateResult", "\u8bc4\u4ef7\u5931\u8d25\uff0cresult", liveResult);
                        finish();
                    }
                } else {
                    GootsLog.logErrorWithLocation(TAG, "coachEvaluateResult", "\u8bc4\u4ef7\u5931\u8d25\uff0cjson\u4e3a\u7a7a");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @JavascriptInterface
        public void liveEvaluateResult(String result) {
            GootsLog.logErrorWithLocation(TAG, "liveEvaluateResult", result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    LiveResult liveResult = JsonUtils2.fromJson(result, LiveResult.class);
                    if (liveResult != null && liveResult.getScore() > 0) {
                        submitLiveScore(liveResult.getScore());

                    } else {
                        GootsLog.logErrorWithJson(TAG, "liveEvaluateResult", "\u8bc4\u4ef7\u5931\u8d25\uff0cresult", liveResult);
                        finish();
                    }
                } else {
                    GootsLog.logErrorWithLocation(TAG, "liveEvaluateResult", "\u8bc4\u4ef7\u5931\u8d25\uff0cjson\u4e3a\u7a7a");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Parsed from the page's JSON in the form {"success":...,"score":...}; fields left unset keep
     * the Java defaults false and 0, so a live result with no score is treated as a failure.
     */
    public static class LiveResult implements Serializable {
        private boolean success;
        private int score;

        public int getScore() {
            return score;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Posts a form with the lesson id, user id, a fixed score_by_student of "5", the page's score
     * and the stored duration. For example, score 4 with duration 1800 sends score="4" and
     * duration="1800". isStudentRoleDouble picks the endpoint. In either branch, both callbacks
     * close the dialog and finish the screen; the toast appears only on a 2xx response.
     */
    private void submitLiveScore(int score) {
        showSubmitDialog();
        Map<String, String> map = new HashMap<>();
        map.put("live_lesson_id", lessonId + "");
        map.put("student_id", AppPreferences.getInstance().getUserId() + "");
        map.put("score_by_student", "5");
        map.put("score", score + "");
        map.put("duration", duration + "");
        GootsLog.logErrorWithLocation(TAG, "studentEndLesson", "score=" + score);
        if (AppPreferences.getInstance().isStudentRoleDouble()) {
            ApiClient.create(MasterApi.class)
                    .endLessonByStudent(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            dismissDialog();
                            GootsLog.logErrorWithStack(TAG, "studentEndLesson", "v1/bnu/live_lessons/actions/end_by_student\u8bc4\u4ef7\u5931\u8d25", t);
                            finish();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                ToastHelper.showToastText("\u8bc4\u4ef7\u6210\u529f");
                            }
                            finish();
                        }
                    });
        } else {
            ApiClient.create(MasterApi.class)
                    .endSchoolLessonByStudent(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            dismissDialog();
                            GootsLog.d(TAG + " liveEvaluateResult:3\u8bc4\u4ef7\u5931\u8d25");
                            finish();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                ToastHelper.showToastText("\u8bc4\u4ef7\u6210\u529f");
                            }
                            finish();
                        }
                    });
        }
    }

    /**
     * A null or empty input gives an empty list. Otherwise each comma-separated code is looked up
     * in the knowledge database, and a code whose lookup throws is skipped. For example, "a,b"
     * leads to two lookups. Because String.split drops trailing empty strings, "a,b," also leads
     * to just two lookups.
     */
    public List<String> getKnowledge(String knowledge) {
        GootsLog.logErrorWithLocation(TAG, "getKnowledge", "knowledge:" + knowledge);
        List<String> lstKnowledge = new ArrayList<>();
        if (TextUtils.isEmpty(knowledge)) {
            return lstKnowledge;
        }
        String[] knowledges = knowledge.split(",");
        if (knowledge.length() > 0) {
            for (String code : knowledges) {
                try {
                    lstKnowledge.add(KnowledgeDBManager.getManager().getNameByCode(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        GootsLog.logErrorWithLocation(TAG, "getKnowledge", "lstKnowledge:" + lstKnowledge);
        return lstKnowledge;
    }
}
