/*
 * Hosts a web authorization page in a WebView built at runtime and turns the page's redirect into
 * an app login. Every http(s) navigation passes through shouldOverrideUrlLoading; when the URL
 * carries a non-empty "code" query parameter it is handed to CaLoginUtil.initWithCode. On success
 * a "login_success" flag is saved and checkLoginSession hands off to CaLoginUtil.toMain. On error
 * or block, loginFailed makes later "code=" requests return an empty page, and after one second
 * exitHandler reopens this screen and finishes the current one. A loading overlay covers the
 * WebView from onPageStarted to onPageFinished, with a six-second timeout that reloads the start
 * page.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuWebViewActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.CaLoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.blankj.utilcode.util.NetworkUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

public class CAH5LoginActivity extends BaseActivity {
    /**
     * Start page loaded in initViews; timeoutRunnable also returns to it after a stalled load.
     */
    private static final String DEFAULT_URL = ServerUrls.oauthAuthorizeUrl;
    private WebView webView;
    private FrameLayout webContainer; // WebView 父容器
    private RelativeLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView loadingText;
    private WebSettings webSettings;
    // 页面加载超时时间（6 秒）
    private long pageTimeoutMillis = 6000;
    /**
     * Built when the activity object is created, so it posts to that thread's Looper;
     * onPageStarted arms it and onPageFinished disarms it.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler();
    /**
     * Runs only if pageTimeoutMillis pass after onPageStarted without onPageFinished removing it.
     * Loading about:blank drops the stalled request, and clearing history stops back navigation
     * into it. The final loadUrl starts a fresh load, which posts a new timeout through
     * onPageStarted.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.loadUrl("about:blank"); // 加载空白页，中断网络请求
                webView.clearHistory();
                webView.stopLoading();
                webView.loadUrl(DEFAULT_URL);
            }
        }
    };

    private ValueCallback<Uri[]> fileCallback;
    private WebViewClient webViewClient = new WebViewClient() {
        // Set to true only by the login error and blocked callbacks and never reset here; the
        // relaunch from scheduleFinish gives a new instance with it false.
        private boolean loginFailed = false; // 标记登录是否失败

        // Ends the loading cycle: shows the page, hides the overlay and cancels the pending
        // timeout so the page is not reloaded.
        @Override
        public void onPageFinished(WebView view, String url) {
            GootsLog.logErrorMessage("onPageFinished");
            webView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable); // 取消超时任务
            }
        }

        // Resets progress to 0 and hides the WebView behind the overlay until onPageFinished, then
        // starts the timeout for this load.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            GootsLog.logErrorMessage("onPageStarted");
            progressBar.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            timeoutHandler.postDelayed(timeoutRunnable, pageTimeoutMillis); // 启动超时检测
        }

        // Hides only the overlay; the WebView's visibility and the armed timeout are left as they
        // are, so a load that never finishes still reloads the start page.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            GootsLog.logErrorMessage("onReceivedError");
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }

        // Any certificate error cancels the load; no error is ever let through.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        // After a failed login, any request whose URL contains "code=" gets an empty text/html
        // body, so the callback page cannot run again. Other requests go to the network as usual.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            String url_string = webResourceRequest.getUrl().toString();
            if (url_string.contains("code=") && loginFailed) {
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                return false;
            }
            GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "当前加载的url：" + url);

            if (url.contains("code=")) {
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                GootsLog.logErrorMessage("CAH5LoginActivity shouldOverrideUrlLoading code = " + code);
                GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "获取到的code：" + code);
                if (!TextUtils.isEmpty(code)) {
                    GootsLog.logErrorMessage("CAH5LoginActivity 登录成功获取code= " + code);
                    GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "CA逻辑已完成登录");

                    // Exchanges the code; one of the three callbacks below reports the outcome.
                    CaLoginUtil.getInstance().initWithCode(context2, code, new CaLoginUtil.LoginCallback2() {
                        @Override
                        public void onLoginError(String errorMsg) {
                            GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "CALoginUtil.getInstance().login onFailed 重载界面。\n报错信息：" + errorMsg);
                            loginFailed = true;
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastHelper.showToastText(context2, errorMsg);
                            }
                            scheduleFinish();
                        }

                        @Override
                        public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                            AppPreferences.getInstance().saveObjectWithContext(context2, "login_success", true);
                            GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "CALoginUtil.getInstance().login onSuccess 登录成功跳转到首页");
                            checkLoginSession();
                        }

                        @Override
                        public void onLoginBlocked() {
                            GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "CALoginUtil.getInstance().login cancelRequest 重载界面");
                            loginFailed = true;
                            scheduleFinish();
                            GootsLog.logErrorWithLocation("CAH5LoginActivity", "shouldOverrideUrlLoading", "CALoginUtil.getInstance().login cancelRequest 重载界面");
                        }
                    });
                }
            }
            // Reached for every http(s) URL, including the callback URL; once loginFailed is true,
            // this load receives the empty page from shouldInterceptRequest.
            view.loadUrl(url);
            return true;
        }
    };



    /**
     * Shared by onKeyDown and the ToMainListener in checkLoginSession. exitPending is true during
     * the two seconds after a first back press.
     */
    private Handler exitHandler;
    private boolean exitPending = false;
    /**
     * what codes for exitHandler: 8 relaunches and finishes, 7 ends the back-press window.
     */
    private static final int MSG_ACTION_DELAY_FINISH = 8;
    private static final int MSG_START_COUNT_TIME = 7;

    /**
     * Delay of 1000 ms, so a toast from onLoginError can appear before the screen is replaced.
     */
    private void scheduleFinish() {
        exitHandler.sendEmptyMessageDelayed(MSG_ACTION_DELAY_FINISH, 1000);
    }

    {
        // Code 8 opens a new login screen before finishing this one, so the user lands on a fresh
        // WebView. Code 7 arrives two seconds after a first back press and clears exitPending, so
        // the next press counts as a first press again.
        exitHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ACTION_DELAY_FINISH:
                        ActivityLauncher.openCAH5Login(activity2);
                        finish();
                        break;
                    case MSG_START_COUNT_TIME:
                        exitPending = false;
                        break;
                }
            }
        };
    }

    /**
     * Handles page alerts, WebView permission requests, load progress and file inputs for this
     * page.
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
        public void onPermissionRequest(final PermissionRequest request) {
            if (!PermissionX.isGranted(context2, "android.permission.WRITE_EXTERNAL_STORAGE") &&
                    !PermissionX.isGranted(context2, "android.permission.RECORD_AUDIO")) {
                PermissionBuilder builder = PermissionX.init(CAH5LoginActivity.this)
                        .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
                builder.onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> list) {
                        // Shown for permissions the user must enable in system settings.
                        scope.showForwardToSettingsDialog(list, "您需要去应用程序设置当中手动开启权限", "我已明白");
                    }
                });

                builder.request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // Grants the page's resources only when every requested permission was
                        // granted; otherwise a toast explains why they are needed.
                        if (allGranted) {
                            request.grant(request.getResources());
                        } else {
                            ToastHelper.showToastText("为了使用语音功能，请您打开存储权限和麦克风权限");
                        }
                    }
                });
            } else {
                request.grant(request.getResources());
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            CAH5LoginActivity.this.openFileChooser(filePathCallback);
            return true;
        }
    };

    /**
     * Stores the WebView callback for onActivityResult and offers any MIME type through the system
     * chooser. Request code 3001 must match the check in onActivityResult.
     */
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.fileCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent intentChooser = new Intent(Intent.ACTION_CHOOSER);
        intentChooser.putExtra(Intent.EXTRA_INTENT, intent);
        intentChooser.putExtra(Intent.EXTRA_TITLE, "file Chooser");
        startActivityForResult(intentChooser, 3001);
    }


    /**
     * Navigation after login is left to CaLoginUtil.toMain. Its back callback uses the same
     * two-press rule as onKeyDown: the first press arms a two-second window, and a second press
     * inside it exits the app.
     */
    private void checkLoginSession() {

        CaLoginUtil.getInstance().toMain(activity2, new CaLoginUtil.ToMainListener() {
            @Override
            public void onSkip() {
                ToastHelper.showToastText("登录失败，请重新登录");
            }

            @Override
            public void onBackPressed() {
                if (!exitPending && exitHandler != null) {
                    exitHandler.sendEmptyMessageDelayed(MSG_START_COUNT_TIME, 2000);
                    ToastHelper.showToastText("再按一次退出程序");
                    exitPending = true;
                } else {
                    ActivityHelper.exitApp();
                }
            }
        });

    }


    /**
     * Registered under the name "android" in initViews, so page scripts can call
     * android.caCodeForToken(...); it only logs the value.
     */
    public class CaJsBridge {
        @JavascriptInterface
        public void caCodeForToken(Object code) {
            GootsLog.logErrorMessage("CAH5LoadingActivity caCodeForToken:" + code);
        }
    }

    /**
     * Called from onDestroy after the WebView is destroyed, while the field still holds it. It
     * clears the HTTP cache, all cookies, two WebView database names and two cache folders, then
     * any form autofill data. A failure to delete a database is only logged.
     */
    private void clearWebCache() {
        if (webView != null) {
            webView.clearCache(true);
            CookieManager.getInstance().removeAllCookie(); // 清除WebView的Cookie
            try {
                context2.deleteDatabase("webview.db");
                context2.deleteDatabase("webviewCache.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // WebView 缓存文件
            String path = context2.getFilesDir().getAbsolutePath() + "/webcache";
            String webviewPath = context2.getCacheDir().getAbsolutePath() + "/webviewCache";

            // Folders under the app's files dir ("webcache") and cache dir ("webviewCache"), each
            // deleted only if it exists.
            File webkitFile = new File(path);
            File webviewFile = new File(webviewPath);
            if (webviewFile.exists()) {
                // delete webviewFile
                deleteFileRecursively(webviewFile);
            }
            if (webkitFile.exists()) {
                // delete webkitFile
                deleteFileRecursively(webkitFile);
            }

            webView.clearFormData(); // 清除了 WebView 的表单自动填补数据。
        }
    }

    /**
     * An exception while reading the launch extras is logged and shown as a toast; onCreate still
     * goes on to build the views.
     */
    private void readIntentExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.getString("loading_url") != null) {
                String loading_url = bundle.getString("loading_url");
            }
            if (bundle != null && bundle.getString("title") != null) {
                String title_text = bundle.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastText("界面加载失败，请重试。");
        }
    }

    private void initBase() {
        initTitleBar();
    }

    /**
     * The overlay views are looked up before the WebView is created because the WebViewClient
     * callbacks use them. The WebView is built in code and added to fl_container, which onDestroy
     * later reads as its parent.
     */
    private void initViews() {
        RelativeLayout commonProblemLayout = findViewById(R.id.rl_common_problem);
        progressBar = findViewById(R.id.pb_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingText = findViewById(R.id.tv_loading);
        webContainer = findViewById(R.id.fl_container); // 找到 WebView 的容器

        // 显示版本号
        TextView tv_version = findViewById(R.id.tv_version);
        String appVersionName = AppUtil.getVersionName(context2);
        tv_version.setText("v" + appVersionName);
        // 在线客服
        RelativeLayout customerLayout = findViewById(R.id.rl_customer);
        // Opens the online customer service page in a separate web screen.
        customerLayout.setOnClickListener(view -> {
            String url = "https://wpa1.qq.com/dVnbnuy9?_type=wpa&qidian=true";
            BnuWebViewActivity.start(activity2, url, "在线客服");
        });

        // 动态创建 WebView
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(params);
        webContainer.addView(webView); // 添加到父容器

        // Exposes CaJsBridge to page scripts under the name "android".
        webView.addJavascriptInterface(new CaJsBridge(), "android");
        String url = DEFAULT_URL;
        GootsLog.logErrorWithLocation("CAH5LoginActivity", "initView", "webView加载DEFAULT_URL=" + url);
        webView.loadUrl(url);
        GootsLog.logErrorWithLocation("CAH5LoginActivity", "initView", "配置webView相关参数");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebContentsDebuggingEnabled(false);
        configureWebSettings();
    }

    private void configureWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // LOAD_NO_CACHE fetches each resource from the network. The app-cache path and 20 MB size
        // are set, but the app cache stays turned off.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String appCachePath = FileUtils.cachePath;
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheMaxSize(20 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);
        // Insecure subresources are never loaded into a secure page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAppCacheEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && fileCallback != null) {
            Uri[] mUrl = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataUrl = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    mUrl = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        mUrl[i] = uri;
                    }
                }
                if (dataUrl != null) {
                    mUrl = new Uri[]{Uri.parse(dataUrl)};
                }
            }
            fileCallback.onReceiveValue(mUrl);
            fileCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_h5_login);
        ActivityHelper.configure(CAH5LoginActivity.this);
        AppPreferences.getInstance().saveObjectWithContext(context2, "print_log", true);
        GootsLog.logDivider("CAH5LoginActivity", "CAH5登录日志");
        GootsLog.logErrorWithLocation("CAH5LoginActivity", "onCreate",
                "当前网络状态，网络是否连接：" + NetworkUtils.isConnected() + "，网络类型" + NetworkUtils.getNetworkType());
        readIntentExtras();
        initBase();
        initViews();
    }

    @Override
    public void onTokenInvalid(TokenEvent event) {

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();

            final ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);

            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            clearWebCache(); // 清除缓存
            webView = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (exitHandler != null) {
            exitHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (!exitPending && exitHandler != null) {
                exitHandler.sendEmptyMessageDelayed(MSG_START_COUNT_TIME, 2000);
                ToastHelper.showToastText("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateManager.getInstance().checkUpdate();
    }

    /**
     * Depth-first: the contents of a directory are deleted before the directory itself. Files are
     * removed directly, and missing paths are skipped.
     */
    public void deleteFileRecursively(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 获取目录下的所有文件或者文件夹
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFileRecursively(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }
}
