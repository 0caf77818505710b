/*
 * Builds download listeners that show a horizontal, non-cancelable progress dialog on a given
 * activity as bytes arrive. The dialog closes on finish or error, and an error also shows a
 * failure toast.
 */
package cn.edu.pellazo.aicfe.goots.update;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import java.io.File;

/**
 * 创建显示下载进度的监听：进度框挂在给定的Activity上，没有Activity时只提示结果
 */
public class DownloadListenerFactory {

    /**
     * Uses a default progress message.
     */
    public UpdateDownloadListener createListener(Activity activity) {
        return createListener(activity, "正在下载");
    }

    public UpdateDownloadListener createListener(final Activity activity, final String progressText) {
        return new UpdateDownloadListener() {
            // Created on the first progress report, so no dialog appears before the download
            // reports anything.
            private ProgressDialog dialog;

            @Override
            public void onProgress(long progress, long max) {
                // Progress reports are dropped when there is no live activity, so a null activity
                // gets no dialog, only the error toast.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMessage(progressText);
                    dialog.setCancelable(false);
                    dialog.setMax(100);
                    dialog.show();
                }
                // Scales bytes to a percentage of the 100 maximum; for example, 3,000,000 of
                // 12,000,000 bytes gives 25. A total of 0 or less shows 0.
                dialog.setProgress(max > 0 ? (int) (progress * 100 / max) : 0);
            }

            @Override
            public void onFinish(File file) {
                dismiss();
            }

            @Override
            public void onError(Exception e) {
                dismiss();
                ToastHelper.showToastText("下载失败");
            }

            private void dismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reset so that a later progress report on the same listener opens a fresh dialog.
                dialog = null;
            }
        };
    }
}
