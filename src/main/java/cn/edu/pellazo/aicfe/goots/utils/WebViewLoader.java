/*
 * Runs one WebView load with JavaScript, DOM storage and autoplay enabled. Page start, page finish
 * and main-frame errors come from a WebViewClient, and progress comes from a WebChromeClient; all
 * four go to a single LoadListener. Every event is dropped once the activity is finishing, through
 * alive().
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a replay page in a WebView with JavaScript and DOM storage on, and reports the page's
 * start, progress, end and a failure of the main page to the listener, while the activity lives.
 */
public class WebViewLoader {

    public interface LoadListener {
        void onReceivedError();

        void onPageStarted();

        void onProgressChanged(int progress);

        void onPageFinished();
    }

    /**
     * The activity only decides whether events reach the listener; it plays no part in loading.
     */
    private final Activity activity;

    public WebViewLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null activity counts as not alive, so the listener is never called in that case.
     */
    private boolean alive() {
        return activity != null && !activity.isFinishing();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void load(WebView webView, String url, final LoadListener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets media on the page start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (alive()) {
                    listener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (alive()) {
                    listener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored; only a failure
                // of the page itself reaches the listener.
                if (request.isForMainFrame() && alive()) {
                    listener.onReceivedError();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (alive()) {
                    listener.onProgressChanged(newProgress);
                }
            }
        });
        // Both clients are set before loading, so the very first start and progress events are
        // caught.
        webView.loadUrl(url);
    }
}
