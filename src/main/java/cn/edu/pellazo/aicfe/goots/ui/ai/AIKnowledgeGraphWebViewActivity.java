/*
 * Shows a knowledge-tree web page in a WebView built at runtime and added to the layout container.
 * When an access token is stored, it is appended to the page URL. The start intent carries a
 * parameter JSON string and a keyword, which are read before the WebView is set up; after each
 * page load the JSON is handed to the page's initParams function. Each page start shows the
 * loading views and schedules a 6-second timeout that reloads the URL. A finished page cancels the
 * timeout, and a main-frame error re-arms it. The page reports a chosen node through the "android"
 * bridge, which opens AIRecommendMicroCourseActivity with the node's codes and the original
 * keyword.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AIKnowledgeGraphWebViewActivity extends BaseActivity {

    private static final String KNOWLEDGE_TREE_URL = ServerUrls.local(ServerUrls.filesUrl) + "pingjia/knowledgeTree.html";
    private WebView webView;
    private WebSettings webSettings;

    private ProgressBar progressBar;
    private RelativeLayout containerLayout, loadingLayout;
    private TextView loadingText;

    /**
     * Stays empty unless a "title" extra is present; startKnowledgeGraph never sets one, so
     * setupTitleBar falls back to its default text.
     */
    private String title = "";

    private String paramsJson; //json格式
    private String keyword;//搜索关键词
    /**
     * Delay, in milliseconds, before timeoutRunnable reloads the page: 6000 is 6 seconds.
     */
    private long timeoutMillis = 6000;

    /**
     * Starts as the bare page URL; initWebView may replace it with a version carrying the auth
     * token, which the timeout reload then uses.
     */
    private String url = KNOWLEDGE_TREE_URL;

    /**
     * 开启界面
     */
    public static void startKnowledgeGraph(Activity context, String paramsJson, String keyword) {
        Intent starter = new Intent(context, AIKnowledgeGraphWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("knowledge_graph_params_json", paramsJson);
        bundle.putString("keyword", keyword);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Extras must be read first: setupTitleBar uses title, and the page client uses paramsJson
        // and the bridge uses keyword.
        readIntentExtras();
        setupTitleBar();
        initWebView();
    }

    private void readIntentExtras() {

        // Each field is set only when its extra is non-null, so missing extras leave title as ""
        // and paramsJson and keyword as null.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.getString("title") != null) {
                title = bundle.getString("title");
            }
            if (bundle != null && bundle.getString("knowledge_graph_params_json") != null) {
                paramsJson = bundle.getString("knowledge_graph_params_json");
            }
            if (bundle != null && bundle.getString("keyword") != null) {
                keyword = bundle.getString("keyword");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTitleBar() {
        setTitleText(!TextUtils.isEmpty(title) ? title : "知识图谱");

        hideTitleRight();
    }

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler();

    /**
     * Blanks the page and clears history so back cannot return to the blank page, stops loading,
     * then loads url again. That new load fires onPageStarted, which schedules another timeout, so
     * retries go on while loads fail to finish.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.stopLoading();
                webView.loadUrl(url);
            }
        }
    };

    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            GootsLog.logErrorMessage("onPageFinished");
            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(paramsJson)) {
                // Backslashes are doubled before single quotes are escaped, so the text survives
                // inside a single-quoted JS literal. For example, {"a":"it's"} becomes
                // {"a":"it\'s"}. In the reverse order, the backslash added before the quote would
                // itself be doubled.
                String escapedJson = paramsJson.replace("\\", "\\\\").replace("'", "\\'");
                view.evaluateJavascript("javascript:initParams('" + escapedJson + "')", null);
            }
            // The loading views are hidden and the pending timeout is cancelled once a page
            // finishes.
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            GootsLog.logErrorMessage("onPageStarted");
            // The bar is reset to 0 because the same ProgressBar serves every load, including
            // timeout reloads.
            progressBar.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            //超时未加载完成则重新加载
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            GootsLog.logErrorMessage("onReceivedError");
            //加载webview失败
            if (request.isForMainFrame()) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
        }
    };

    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, and onPageStarted resets it to 0 for each load.
            progressBar.setProgress(newProgress);
        }
    };

    private void initWebView() {
        // When the stored access_token is non-empty, it is appended as an "auth" query parameter,
        // for example KNOWLEDGE_TREE_URL + "?auth=abc".
        if (!TextUtils.isEmpty((String) AppPreferences.getInstance().getObject("access_token", ""))) {
            url = KNOWLEDGE_TREE_URL + "?auth=" + (String) AppPreferences.getInstance().getObject("access_token", "");
        }
        containerLayout = findViewById(R.id.rl_common_problem);
        progressBar = findViewById(R.id.pb_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingText = findViewById(R.id.tv_loading);

        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        containerLayout.addView(webView);
        webView.loadUrl(url);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        WebView.setWebContentsDebuggingEnabled(false);

        // Exposed to page scripts as window.android, so the page calls android.nodeResult(json).
        webView.addJavascriptInterface(new KnowledgeBridge(), "android");

        configureWebSettings();
    }

    /**
     * JavaScript must stay enabled for initParams and the bridge. File and file-URL access are
     * disabled, pages load without cache, and DOM storage is on. The initial scale is 25 percent,
     * with a wide viewport and overview mode.
     */
    private void configureWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCachePath(FileUtils.APP_CACHE_PATH);
        // 1024 * 1024 * 20 = 20,971,520 bytes, or 20 MB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webView.setInitialScale(25);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: blank the page, clear history, detach from the parent, stop, drop both
        // clients, then destroy. Nulling the field makes timeoutRunnable's null check skip any
        // late run.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        if (timeoutHandler != null) {
            // Removes every pending timeout runnable and message, so no reload fires after the
            // activity is gone.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        super.onDestroy();
    }

    public class KnowledgeBridge {
        @JavascriptInterface
        public void nodeResult(String nodeJson) {
            if (!TextUtils.isEmpty(nodeJson)) {
                GootsLog.logErrorMessage("nodeResult:" + nodeJson);
                H5Result h5Result = JsonUtils2.fromJson(nodeJson, H5Result.class);
                if (h5Result != null && !TextUtils.isEmpty(h5Result.getParentCode())) {
                    GootsLog.logErrorMessage("nodeResult h5Result.getParentCode():" + h5Result.getParentCode());
                    AIRecommendMicroCourseActivity.start(activity2,
                            !TextUtils.isEmpty(h5Result.getParentCode()) ? h5Result.getParentCode() : "",
                            !TextUtils.isEmpty(h5Result.getCode()) ? h5Result.getCode() : "",
                            "", keyword);
                }
            }
        }
    }

    /**
     * Gson mapping for the bridge JSON, binding the keys code, name and parent_code to these
     * fields.
     */
    static class H5Result implements Serializable {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;
        @SerializedName("parent_code")
        private String parentCode;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getParentCode() {
            return parentCode;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through web history while there is any; all other keys, and back
        // with no history, go to the default handling.
        if (!webView.canGoBack() || keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        webView.goBack();
        return true;
    }
}
