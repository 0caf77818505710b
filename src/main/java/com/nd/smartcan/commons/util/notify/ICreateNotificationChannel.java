/*
 * Contract for a registrant with a unique channel id whose notification channel
 * NotificationChannelManager can rebuild on demand.
 */
package com.nd.smartcan.commons.util.notify;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ICreateNotificationChannel {
    /**
     * channelId 必须唯一，不能重名
     * @return 通知渠道id
     */
    @NonNull
    String getChannelId();

    /**
     * 重新创建通知渠道
     *
     * @param context
     */
    void recreateNotificationChannel(@NonNull Context context);
}
