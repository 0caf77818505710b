/*
 * Hosts the web login page in a WebView and turns its redirect into an app login. onCreate builds
 * loginUrl from SdpConfig with an encoded redirect_uri, and initWebView loads it. When the page
 * navigates to a URL that starts with that redirect address, handleUcKeyLogin reads the uckey
 * parameter and calls NdUc's authentication manager on an io thread. Success sets RESULT_OK and
 * finishes, so the caller of startForResult receives the result; failure shows a tips dialog.
 * Subscriptions are collected in one CompositeSubscription and cancelled, along with the WebView,
 * in onDestroy.
 */
package cn.edu.pellazo.aicfe.goots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.ui.mine.NetworkDetectionActivity;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuWebViewActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.SdpConfig;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;

import com.nd.uc.account.NdUc;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UcH5LoginActivity extends AppCompatActivity {

    private Activity activity;
    private String loginUrl;
    private FrameLayout containerLayout;
    private FrameLayout loadingLayout;
    private WebView webView;
    /**
     * Created on the first failure and shown again on later ones.
     */
    private Dialog errorDialog;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UcH5LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_h5_login);
        ViewUtils2.setupStatusBar(this, R.id.fl_container);
        // The redirect address is percent-encoded so its characters cannot break the query, and
        // the "#/login" fragment comes after all parameters.
        loginUrl = SdpConfig.getFepWebUrl() + "?sdp-app-id=" + SdpConfig.getSdpAppId() +
            "&redirect_uri=" + Uri.encode("http://portal.example") + "&send_uckey=true&re_login=true&lang=zh-CN#/login";
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        containerLayout = findViewById(R.id.fl_container);
        loadingLayout = findViewById(R.id.fl_loading);
        // Created in code and added to the container so that onDestroy can detach it before
        // destroying it.
        webView = new WebView(this);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);//适应屏幕
        webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        WebSettings settings = webView.getSettings();

        // The page gets no file access, including file-URL access to other origins.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading overlay stays visible from the start of each page until it finishes.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GootsLog.logErrorMessage("url " + url);
                // Only URLs that start with the redirect address are taken over, and returning
                // true stops the WebView from loading them. Other URLs, and one that fails to
                // parse, load normally.
                if (!TextUtils.isEmpty(url) && url.startsWith("http://portal.example")) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (uri != null) {
                        handleUcKeyLogin(uri);
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl(loginUrl);
        containerLayout.addView(webView);

        findViewById(R.id.rl_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BnuWebViewActivity.start(activity,"https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true",
                    "在线客服");
            }
        });
    }

    private void handleUcKeyLogin(Uri uri) {
        String uckey = uri.getQueryParameter("uckey");
        // Without a uckey nothing happens and the page stays where it was, because the redirect
        // has already been blocked.
        if (TextUtils.isEmpty(uckey)) {
            return;
        }
        // The login call runs on an io thread and the callbacks arrive on the main thread. An
        // exception from loginWithUcKey reaches onError, which hides the overlay and opens the
        // tips dialog.
        Subscription subscription = Observable.fromCallable(() -> {
            NdUc.getIAuthenticationManager().loginWithUcKey(uckey);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Boolean>() {
                @Override
                public void onCompleted() {
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    loadingLayout.setVisibility(View.GONE);
                    showErrorDialog(e.getMessage());
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    // onNext closes the activity with RESULT_OK; onCompleted follows and only
                    // hides the overlay.
                    loadingLayout.setVisibility(View.GONE);
                    finishWithSuccess();
                }
            });

        subscriptions.add(subscription);
    }

    private void showErrorDialog(String info) {
        try {
            if (errorDialog == null) {
                // The dialog and its click listener are built once; the listener opens the student
                // app or the download page for one button and network detection for the other.
                errorDialog = DialogUtils.showLoginTipsDialog(this, new View.OnClickListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_download:
                                try {
                                    // getLaunchIntentForPackage returns null when that app is not
                                    // installed. putExtras then throws, and the catch opens the
                                    // download page in a browser instead.
                                    Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.nd.app.factory.slp.student");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("s", "d");
                                    mIntent.putExtras(bundle);
                                    startActivity(mIntent);
                                } catch (Exception e) {
                                    Uri uri = Uri.parse("http://portal.example/#!/download?" + "mode=debug&client=phone&title=%E5%AD%A6%E7%94%9F%E6%89%8B%E6%9C%BA%E7%AB%AF&role=STUDENT");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                                break;
                            case R.id.btn_network:
                                ActivityUtils.startActivity(UcH5LoginActivity.this, NetworkDetectionActivity.class);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                errorDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any running update is cancelled whenever this screen comes to the front.
        cancelUpdate();
        // Each resume reloads the page, including the first one right after onCreate.
        if (webView != null && !TextUtils.isEmpty(loginUrl) ) {
            webView.reload();
        }
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    private void cancelUpdate() {
        UpdateManager.getInstance().cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a login still in progress from calling back into a destroyed
        // activity.
        if(subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        if (containerLayout != null) {
            // The WebView is detached from the layout before destroy is called.
            containerLayout.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }
}
