/*
 * Shows one web page in a WebView, with a title bar provided by BaseActivity. Callers use the
 * static start method, which passes the address and title as intent extras. onCreate inflates the
 * layout, initViews finds the WebView and hides the right-side title control, and setupWebView
 * reads the extras, settles the title, configures the WebView and loads the page. An address not
 * starting with http is made absolute with ServerUrls.questionPreUrl. The chrome client replaces
 * JavaScript alert and confirm boxes with native dialogs.
 */
package cn.edu.pellazo.aicfe.goots.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

public class BnuWebViewActivity extends BaseActivity implements View.OnClickListener {


    WebView webView;
    private String title;
    private String url;

    /**
     * The intent is built first but sent only for a non-empty address; an empty one shows a toast
     * and opens nothing.
     */
    public static void start(Context context, String url, String title) {

        Intent intent = new Intent(context, BnuWebViewActivity.class);
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showToastRes(R.string.bnu_webview_url_null);
            return;
        }
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", title);
        context.startActivity(intent);
    }

    /**
     * Logs page start, finish and load errors. HTTP errors and the older error callback go only to
     * the default behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            GootsLog.logErrorMessage("onPageFinished");
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            GootsLog.logErrorMessage("onPageStarted");

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            GootsLog.logErrorMessage("onReceivedError");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };


    /**
     * Returning true from each handler tells the WebView the box is handled here. The dialogs
     * cannot be cancelled, so the page's JsResult is settled only through a button.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(context2)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(context2)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .show();
            return true;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnu_webview_layout);
        initViews();
        setupWebView();
    }


    protected void initViews() {
        webView = this.findViewById(R.id.bnu_webview);
        hideTitleRight();
    }


    /**
     * Maps the two known relative page names to their localized titles; any other address, or an
     * empty one, yields an empty string. For example, privacy.html gives the policy title. It
     * reads the url field, so setupWebView must set that field first.
     */
    private String resolveTitle() {

        String webTitle = "";
        if (!TextUtils.isEmpty(url)) {
            switch (url) {
                case "agreement.html":
                    webTitle = getString(R.string.agreement_name);
                    break;
                case "privacy.html":
                    webTitle = getString(R.string.policy_name);
                    break;
            }

        }
        return webTitle;
    }

    /**
     * 设置webview
     */
    protected void setupWebView() {

        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");


        // With no address, a toast is shown and the WebView stays unconfigured and blank.
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showToastRes(R.string.bnu_webview_url_null);
            return;
        }

        // A title extra wins; otherwise the title is looked up from the address.
        if (TextUtils.isEmpty(title)) {
            title = resolveTitle();
        }
        setTitleText(title);
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(webViewClient);

        //设置setWebChromeClient对象

        webView.setWebChromeClient(chromeClient);
        // Cache and history are cleared before each load, so every opening fetches the page again
        // and there is no back history.
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置支持js
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);

        webSettings.setUseWideViewPort(false);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);//html5的 本地储存



        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an https page is not allowed to load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Any address not beginning with http, which also excludes https, is treated as relative.
        // For example, agreement.html becomes questionPreUrl followed by agreement.html.
        if (!url.startsWith("http")) {
            url = ServerUrls.questionPreUrl + url;
        }
        webView.loadUrl(url);
        setTitle(title);

    }


    @Override
    public void onClick(View view) {

    }
}
