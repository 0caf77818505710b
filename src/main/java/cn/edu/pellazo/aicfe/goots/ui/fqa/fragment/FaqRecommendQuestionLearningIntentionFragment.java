/*
 * Shows a knowledge-tree web page in a WebView, with two chip lists of recommended knowledge names
 * for the "week" and "month" levels. initData reads course and knowledgeId from the arguments,
 * derives eduPeriod from the stored grade and adds the access token to the page URL. initViews
 * then loads the page, wires the clients and adapters, and starts the week request, whose callback
 * runs the month request on both success and failure. While a page loads, an overlay is shown and
 * a reload is armed for 6000 ms; onPageFinished cancels it and hands course, highlight and
 * eduPeriod to the page's initParams function.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.AppointmentDateAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeAIBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.view.ExtendedWebView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqRecommendQuestionLearningIntentionFragment extends BaseFragment {
    /**
     * Page loaded when no access token is stored; initData otherwise appends the token as an auth
     * query parameter.
     */
    private static final String DEFAULT_URL = ServerUrls.filesUrl + "pingjia/knowledgeTree.html";

    private String course;
    private String knowledgeId;
    private ExtendedWebView webView;
    private WebSettings webSettings;
    private RelativeLayout loadingLayout;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private List<String> weekItems = new ArrayList<>();
    private List<String> monthItems = new ArrayList<>();

    private LinearLayout weekLayout, monthLayout;
    private RecyclerView weekRecyclerView, monthRecyclerView;
    private String eduPeriod;
    private AppointmentDateAdapter weekAdapter;
    private AppointmentDateAdapter monthAdapter;

    /**
     * Starts as DEFAULT_URL and is only replaced in initData, so initViews and every reload use
     * the token-bearing URL when one exists.
     */
    private String pageUrl = DEFAULT_URL;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();
    /**
     * Retries the page: it first moves to about:blank and clears history so the retry starts from
     * an empty page with no back stack, then loads pageUrl again.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // webView is null after onDestroy, so a callback that is still queued must not touch
            // it.
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.stopLoading();
                webView.loadUrl(pageUrl);
            }
        }
    };

    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            GootsLog.logErrorMessage("onPageFinished");
            webView.setVisibility(View.VISIBLE);
            // courseList and highlight are sent as one-element sets, so the page receives JSON
            // arrays rather than plain strings, together with eduPeriod.
            Map<String, Object> params = new HashMap<>();
            Set<String> courseList = new HashSet<>();
            Set<String> highlights = new HashSet<>();
            courseList.add(course);
            highlights.add(knowledgeId);
            params.put("courseList", courseList);
            params.put("highlight", highlights);
            params.put("eduPeriod", eduPeriod);
            String param = JsonUtils2.toJson(params);
            if (!TextUtils.isEmpty(param)) {
                // The JSON is placed inside a single-quoted JavaScript string literal, so each
                // backslash is doubled; a quote serialised as \" becomes \\" in the script source,
                // which JavaScript reads back as \" and the page can parse it again.
                view.evaluateJavascript("javascript:initParams('" + param.replace("\\", "\\\\") + "')", null);
            }
            loadingLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            // Finishing the page is what stops the pending 6000 ms reload; without this the page
            // would reload even after a successful load.
            if (handler != null) {
                handler.removeCallbacks(reloadRunnable);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            GootsLog.logErrorMessage("onPageStarted");
            // Each page start resets the bar and hides the WebView until onPageFinished shows it
            // again, so a half-drawn page is never visible.
            loadingProgress.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            // Arms the retry; it only fires if neither onPageFinished nor a main-frame error
            // reschedules or removes it within 6000 ms.
            handler.postDelayed(reloadRunnable, 6000);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            GootsLog.logErrorMessage("onReceivedError");
            // A failed main page retries after the 6000 ms timeout, so an offline page does not reload endlessly.
            if (request.isForMainFrame()) {
                handler.removeCallbacks(reloadRunnable);
                handler.postDelayed(reloadRunnable, 6000);
            }
        }

        /**
         * Pages with an invalid certificate are not loaded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };
    /**
     * Forwards the WebView's 0 to 100 load progress straight to the loading bar.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingProgress.setProgress(newProgress);
        }
    };

    /**
     * Gson mapping for a node selected in the page, with the JSON keys code, name and parent_code.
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

    /**
     * Registered under the name "android" in initViews, so page script calls
     * window.android.nodeResult(json); such calls arrive on a WebView background thread, not the
     * UI thread. Null or empty strings are ignored, and anything else is logged and parsed into
     * H5Result.
     */
    public class NodeResultBridge {
        @JavascriptInterface
        public void nodeResult(String param) {
            if (!TextUtils.isEmpty(param)) {
                GootsLog.logErrorMessage("nodeResult:" + param);
                H5Result h5Result = JsonUtils2.fromJson(param, H5Result.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is blanked and removed from its parent before destroy(), and its clients are
        // cleared so no page callback reaches the fields nulled here.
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
        if (handler != null) {
            // Removes every pending callback, including reloadRunnable, so no reload can run after
            // the fragment is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments, course and knowledgeId stay null and are sent as such to both the
        // page and the knowledge requests.
        if (getArguments() != null) {
            course = getArguments().getString("course");
            knowledgeId = getArguments().getString("knowledgeId");
        }
        eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        // The token is read with an empty-string default; for example, a stored token abc gives
        // DEFAULT_URL + "?auth=abc", while an empty one keeps DEFAULT_URL.
        if (!TextUtils.isEmpty((String) AppPreferences.getInstance().getObject("access_token", ""))) {
            pageUrl = DEFAULT_URL + "?auth=" + (String) AppPreferences.getInstance().getObject("access_token", "");
        }
    }

    @Override
    public void initViews() {
        webView = rootView.findViewById(R.id.webView);
        loadingProgress = rootView.findViewById(R.id.pb_loading);
        loadingLayout = rootView.findViewById(R.id.rl_loading);
        loadingText = rootView.findViewById(R.id.tv_loading);
        weekLayout = rootView.findViewById(R.id.ll_knowledge_week);
        weekRecyclerView = rootView.findViewById(R.id.rv_knowledge_week);
        monthLayout = rootView.findViewById(R.id.ll_knowledge_month);
        monthRecyclerView = rootView.findViewById(R.id.rv_knowledge_month);
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        // This is a static, process-wide switch, so it affects every WebView in the app, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(false);
        // Exposes NodeResultBridge to page script; this needs the JavaScript setting enabled in
        // configureWebSettings.
        webView.addJavascriptInterface(new NodeResultBridge(), "android");
        configureWebSettings();
        weekAdapter = new AppointmentDateAdapter(context, weekItems, 0);
        weekRecyclerView.setAdapter(weekAdapter);
        // A row-direction flexbox lets the knowledge chips wrap onto new lines, aligned to the
        // start.
        FlexboxLayoutManager weekLayoutManager = new FlexboxLayoutManager(context);
        weekLayoutManager.setFlexDirection(FlexDirection.ROW);
        weekLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        weekRecyclerView.setLayoutManager(weekLayoutManager);
        monthAdapter = new AppointmentDateAdapter(context, monthItems, 0);
        monthRecyclerView.setAdapter(monthAdapter);
        FlexboxLayoutManager monthLayoutManager = new FlexboxLayoutManager(context);
        monthLayoutManager.setFlexDirection(FlexDirection.ROW);
        monthLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        monthRecyclerView.setLayoutManager(monthLayoutManager);
        // Only the week request starts here; the month request is chained from its callback, so
        // the two run one after the other.
        loadWeekKnowledge();
    }

    /**
     * Requests recommended knowledge for the "week" level in the current eduPeriod and course,
     * fills weekItems with the knowledge names, then hands off to loadMonthKnowledge.
     */
    private void loadWeekKnowledge() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", "week");
        params.put("edu_period", eduPeriod);
        params.put("course", course);

        TeachingMaterialApi teachingMaterialApi = cn.edu.pellazo.aicfe.goots.net.ApiClient.create(TeachingMaterialApi.class);
        Call<List<KnowledgeAIBean>> call = teachingMaterialApi.getRecommendedKnowledge(params);
        call.enqueue(new Callback<List<KnowledgeAIBean>>() {
            @Override
            public void onFailure(Call<List<KnowledgeAIBean>> call, Throwable t) {
                // A failed call leaves any earlier items in place, so the section stays visible if
                // it already had chips, and the month request still runs.
                weekLayout.setVisibility(weekItems.size() > 0 ? View.VISIBLE : View.GONE);
                loadMonthKnowledge();
            }

            @Override
            public void onResponse(Call<List<KnowledgeAIBean>> call, Response<List<KnowledgeAIBean>> response) {
                // The list is cleared before the response is checked, so an unsuccessful response,
                // a null body or an empty list all leave the section hidden.
                weekItems.clear();
                weekAdapter.notifyDataSetChanged();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() > 0) {
                        for (KnowledgeAIBean knowledge : response.body()) {
                            weekItems.add(knowledge.getKnowledge_name());
                        }
                        weekAdapter.notifyDataSetChanged();
                    }
                }
                weekLayout.setVisibility(weekItems.size() > 0 ? View.VISIBLE : View.GONE);
                loadMonthKnowledge();
            }
        });
    }

    /**
     * Same as loadWeekKnowledge but with level "month"; it ends the chain and starts no further
     * request.
     */
    private void loadMonthKnowledge() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", "month");
        params.put("edu_period", eduPeriod);
        params.put("course", course);

        TeachingMaterialApi teachingMaterialApi = cn.edu.pellazo.aicfe.goots.net.ApiClient.create(TeachingMaterialApi.class);
        Call<List<KnowledgeAIBean>> call = teachingMaterialApi.getRecommendedKnowledge(params);
        call.enqueue(new Callback<List<KnowledgeAIBean>>() {
            @Override
            public void onFailure(Call<List<KnowledgeAIBean>> call, Throwable t) {
                monthLayout.setVisibility(monthItems.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponse(Call<List<KnowledgeAIBean>> call, Response<List<KnowledgeAIBean>> response) {
                monthItems.clear();
                monthAdapter.notifyDataSetChanged();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() > 0) {
                        for (KnowledgeAIBean knowledge : response.body()) {
                            monthItems.add(knowledge.getKnowledge_name());
                        }
                        monthAdapter.notifyDataSetChanged();
                    }
                }
                monthLayout.setVisibility(monthItems.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void configureWebSettings() {
        webSettings = webView.getSettings();
        // JavaScript is needed both for the initParams call and for the "android" bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The page is always fetched from the network and never served from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String cacheDir = FileUtils.CACHE_PATH;
        webSettings.setAppCachePath(cacheDir);
        //设置缓存空间大小
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启application Cache功能
        webSettings.setAppCacheEnabled(true);
        // Starts the page at 25 percent zoom, together with the wide viewport and overview
        // settings above.
        webView.setInitialScale(25);
    }


    @Override
    public void onStartup() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_slp_faq_recommend_question_learning_intention;
    }

    /**
     * The argument keys "course" and "knowledgeId" must match the ones initData reads back.
     */
    public static FaqRecommendQuestionLearningIntentionFragment newInstance(String course, String knowledgeId) {
        FaqRecommendQuestionLearningIntentionFragment fragment = new FaqRecommendQuestionLearningIntentionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("course", course);
        bundle.putString("knowledgeId", knowledgeId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
