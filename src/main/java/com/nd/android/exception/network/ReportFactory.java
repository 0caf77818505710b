/*
 * Decides which report, if any, should run now, and returns null whenever the upload should be
 * skipped. The checks run in order: at least five minutes since the last upload, a non-null
 * context, a non-empty url, then a connected network. Wi-Fi, or user permission to upload without
 * Wi-Fi, gives the FullReport; otherwise a stored fatal error gives the fatal-only PartReport.
 * Each report object is created once and cached in a static field.
 */
package com.nd.android.exception.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nd.android.exception.DatabaseHelper;
import com.nd.android.exception.ExceptionReporterUtils;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 创建日志上传的工厂
 *
 *
 */

public abstract class ReportFactory {

    private static final String TAG = "ReportFactory";
    /**
     * Once created, later calls reuse this instance with the context, url and task from the first
     * call, and new arguments are ignored.
     */
    private static FullReport fullReport = null;
    private static PartReport partReport = null;

    private static FullReport getFullReport(Context ctx, String url, AbsReport.ITask task) {
        if (fullReport == null) {
            fullReport = new FullReport(ctx, url, task);
        }
        return fullReport;
    }

    private static PartReport getPartReport(Context ctx, String url, AbsReport.ITask task) {
        if (partReport == null) {
            partReport = new PartReport(ctx, url, task);
        }
        return partReport;
    }

    @Nullable
    public static AbsReport newInstance(Context ctx, String url, AbsReport.ITask task) {
        // 设置 5分钟上传一次间隔。也就是如果距离上次上传时间小于5分钟，则不再上传
        long now = System.currentTimeMillis();
        long last = ExceptionReporterUtils.getLastUploadTime(ctx);
        // For example, a last upload 4 minutes ago (240000 ms) is below 300000 ms, so this returns
        // null.
        if (now - last < 5 * 60 * 1000) {
            Logger.i(TAG, "距离上次上报小于5分钟，无需上报");
            return null;
        }

        if (ctx == null) {
            Logger.w(TAG, "无法获取context");
            return null;
        }

        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "异常上报地址为空，返回失败");
            return null;
        }

        if (!ExceptionReporterUtils.isNetworkConnected(ctx)) {  // 网络未连接
            return null;
        }

        if (ExceptionReporterUtils.isWifiConnected(ctx)) { // wifi 网络
            Logger.d(TAG, "Must upload when current network is wifi");
            return getFullReport(ctx, url, task);
        }

        if (ExceptionReporterUtils.issEnableNoWifi()) {  // 且用户允许 非 wifi网络上传
            Logger.d(TAG, "Must upload when user admit");
            return getFullReport(ctx, url, task);
        }

        // Reached only on a connected non-Wi-Fi network where non-Wi-Fi upload is not enabled.
        if (DatabaseHelper.hasFatal(ctx)) {  // 有 fatal 错误信息，只上报 fatal 数据
            Logger.d(TAG, "Must upload when there's a fatal error.");
            return getPartReport(ctx, url, task);
        }

        return null;
    }



}
