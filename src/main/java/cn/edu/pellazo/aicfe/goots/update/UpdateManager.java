/*
 * Checks the server's version and, when it is newer, offers it in a dialog over the top activity
 * that ActivityTracker reports. Confirming downloads the package into a cache folder and then
 * opens the installer. One shared instance holds the running check call and the download task, so
 * a new check cancels the one before it, and cancel stops both. Download progress goes from the
 * download library to an UpdateDownloadListener built by DownloadListenerFactory.
 */
package cn.edu.pellazo.aicfe.goots.update;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nd.android.file.provider.NdFileProvider;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 版本检查与安装包下载
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    /**
     * The check in progress, or null; it is cancelled before a new check starts.
     */
    private Call<Update> checkCall;
    /**
     * Set by startUpdate; cancel pauses it and clears it.
     */
    private BaseDownloadTask downloadTask;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks for a newer version and offers it in a dialog over the activity on top.
     */
    public void checkUpdate() {
        checkUpdate(new UpdateListener() {
            @Override
            public void onNewVersion(final Update update) {
                // The top activity is looked up when the result arrives, not when the check began,
                // because the screen may have changed in between.
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Only a tap on the view with id tv_ok starts the download; any other clicked view
                // does nothing here.
                DialogUtils.showVersionDialog(activity, true, update.getForced(), update.getUpdateTime(),
                        update.getUpdateContent(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.tv_ok) {
                                    startUpdate(update);
                                }
                            }
                        });
            }

            @Override
            public void onLatestVersion(Update update) {
            }
        });
    }

    /**
     * A version above the installed one is new; a failed check tells the listener nothing.
     */
    public void checkUpdate(final UpdateListener listener) {
        // Cancelling first means only the newest check can reach its listener.
        cancelCheck();
        checkCall = ApiClient.createService(LessonConferenceApi.class).checkVersion();
        checkCall.enqueue(new Callback<Update>() {
            @Override
            public void onResponse(Call<Update> call, Response<Update> response) {
                Update update = response.body();
                // An error status or an empty body is dropped without telling the listener, and so
                // is a network failure below.
                if (!response.isSuccessful() || update == null) {
                    return;
                }
                // The comparison is strictly greater: a server code of 12 against an installed 12
                // calls onLatestVersion. An installed code that cannot be read is 0, so any
                // positive server code then counts as new.
                if (update.getVersionCode() > AppUtil.getAppVersionCode()) {
                    listener.onNewVersion(update);
                } else {
                    listener.onLatestVersion(update);
                }
            }

            @Override
            public void onFailure(Call<Update> call, Throwable t) {
            }
        });
    }

    /**
     * Downloads the installation package with a progress dialog and opens it for installing.
     */
    public void startUpdate(Update update) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // There is no download without an activity to host the progress dialog, or without a URL.
        if (activity == null || update.getUrl() == null) {
            return;
        }
        final UpdateDownloadListener listener = new DownloadListenerFactory().createListener(activity, "正在下载新版本");
        // Uses the external cache when it exists, otherwise the internal cache. The file name
        // carries the version code, so version 12 saves to goots-12.apk and each version lands in
        // its own file.
        final File apk = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "goots-" + update.getVersionCode() + ".apk");
        downloadTask = FileDownloader.getImpl().create(update.getUrl()).setPath(apk.getAbsolutePath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        listener.onProgress(soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        listener.onFinish(apk);
                        // The progress dialog is closed first; the installer then opens over
                        // whichever activity is on top at that moment.
                        install(apk);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A Throwable that is not an Exception is wrapped to fit the listener's
                        // signature.
                        listener.onError(e instanceof Exception ? (Exception) e : new Exception(e));
                    }
                });
        downloadTask.start();
    }

    /**
     * Stops a running check and download.
     */
    public void cancel() {
        cancelCheck();
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask = null;
        }
    }

    private void cancelCheck() {
        if (checkCall != null) {
            checkCall.cancel();
            checkCall = null;
        }
    }

    private void install(File apk) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package is handed over as a content URI, and the read-permission flag below lets the
        // installer open it.
        intent.setDataAndType(NdFileProvider.getProviderUriForFile(activity, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
