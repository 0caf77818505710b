/*
 * Sends OkHttp requests asynchronously and hands each result back on the main thread with its
 * request id, so one callback can tell its requests apart. requestWithParams builds a form POST to
 * the address ApiUrlProvider gives for the id and passes it to enqueue. enqueue reads the body,
 * checks for 401, and leaves the choice between onSuccess and onFailure to deliver.
 */
package cn.edu.pellazo.aicfe.goots.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Requests made by id (see ApiUrlProvider), answered on the main thread: the body text when the
 * server answers 2xx, an exception otherwise. A 401 to a request that carried the user's token
 * (its Authorization header) posts TokenEvent, as ApiClient does.
 */
public class HttpClient {
    private static HttpClient instance;

    /**
     * This client is separate from ApiClient's and has no token interceptor, so callers put any
     * Authorization header on the request themselves; no write timeout is set here.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Sends a request the caller built (address, headers, body). */
    public void enqueue(final int requestId, Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(requestId, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check so that a failure can carry the
                    // server's text in its message, for example "HTTP 404: not found".
                    String body = response.body() != null ? response.body().string() : "";
                    // Only the header's presence is checked here, whereas ApiClient compares the
                    // token with the stored one.
                    if (response.code() == 401 && !TextUtils.isEmpty(call.request().header("Authorization"))) {
                        EventBus.getDefault().post(new TokenEvent());
                    }
                    if (response.isSuccessful()) {
                        deliver(requestId, body, null, callback);
                    } else {
                        deliver(requestId, null, new IOException("HTTP " + response.code() + ": " + body), callback);
                    }
                } finally {
                    // The response is closed in finally, so the connection is released whichever
                    // branch above runs.
                    response.close();
                }
            }
        });
    }

    /** POSTs the parameters as a form to the address of the id. */
    public void requestWithParams(int requestId, Map<String, String> params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        enqueue(requestId, new Request.Builder().url(ApiUrlProvider.getUrl(requestId)).post(form.build()).build(), callback);
    }

    private void deliver(final int requestId, final String body, final Exception error, final HttpCallback callback) {
        // With no callback the result is dropped; the 401 event has already been posted by then.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(requestId, body);
                } else {
                    callback.onFailure(requestId, error);
                }
            }
        });
    }
}
