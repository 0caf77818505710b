/*
 * Starts services and puts a service into the foreground, choosing the call by both the device SDK
 * level and the app's targetSdkVersion. Each method that branches needs both to be at least O
 * before it uses foreground or channel APIs; otherwise it falls back to plain startService or does
 * nothing. startForeground first creates a channel through createNotificationChannel and then
 * posts an ongoing notification on that same channel id, so the channel always exists before the
 * notification uses it. Three of the four public methods catch exceptions and only log their
 * message.
 */
package com.nd.smartcan.frame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.R;

/**
 * 使用说明：
 *
 *  <pre>
 *      使用方式1（以开机启动服务类为例）：
 *          1. 在开机广播接收器中调用startForegroundServiceWithoutNotify()方法即可拉起Service，
 *              相关参数作用请仔细看函数注释。
 *          2. 注册开机广播接收器代码
 *              <receiver android:name=".setting.BootCompletedReceiver">
 *                  <intent-filter>
 *                      <action android:name="android.intent.action.BOOT_COMPLETED" />
 *                  </intent-filter>
 *              </receiver>
 *          3. 申请广播权限
 *              <!--允许监听启动完成事件-->
 *              <uses-permission android:name="android.permission.RECEIVE_BOOT_COMPLETED" />
 *          4. 使用前务必对广播权限做好权限检测，不然广播会接收不到
 *      使用方式2（以唤醒服务类为例）：
 *          Intent intentService = new Intent(context, PushService.class);
 *          ServiceUtils.startForegroundServiceWithoutNotify(context, intentService, PushService.TAG, "wake up service!");
 *          Intent intent = new Intent(context, PushService.class);
 *          startService(intent);
 *          bindService(intent, conn, Service.BIND_AUTO_CREATE);
 *  </pre>
 */
public class ServiceUtils {

    private static final String TAG = "ServiceUtils";

    public static final String KEY_IS_START_FOREGROUND = "key_is_start_foreground";

    /**
     * 创建通知渠道，在Android O中使用，如果Android版本或targetSdkVersion低于Android O将不执行该函数。
     *
     * @param context 上下文。
     * @param channelId 渠道id。
     * @param channelName 渠道名称。
     */
    public static void createNotificationChannel(@NonNull Context context, String channelId, String channelName) {
        // A null context gets a warning and an early return despite @NonNull, because the
        // annotation is not enforced at runtime.
        if (context == null) {
            Logger.w(TAG, "createNotificationChannel context is null");
            return;
        }
        try {
            // An app targeting below O on an O device does not use channels, so both the OS level
            // and the target level gate the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing NotificationManager ends the call quietly, without a log.
                if (manager == null) {
                    return;
                }
                // The existing channel is looked up first, so a repeat call with the same id
                // creates nothing and the channelName passed then has no effect.
                NotificationChannel chanel = manager.getNotificationChannel(channelId);
                if (chanel == null) {
                    chanel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    // Sound, lights and vibration are turned off, so notifications on this channel
                    // arrive quietly at default importance.
                    chanel.setSound(null, null);
                    chanel.enableLights(false);
                    chanel.enableVibration(false);
                    manager.createNotificationChannel(chanel);//创建Notification Channel
                }
                Logger.i(TAG, "android o createNotificationChannel");
            }
        } catch (Exception e) {
            // The exception is logged by message only and swallowed, so the caller cannot tell
            // whether the channel exists.
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * 拉起前台服务时，避免产生通知图标，使用此方法。
     *
     * <p>
     * 实际使用CommonForegroundService拉起服务。
     *
     * <p>
     * 注意：在targetSdkVersion >= Build.VERSION_CODES.O 时， 如果服务 在5秒之内不调用startForeground()，服务则会被系统杀掉并抛出：
     * Context.startForegroundService() did not then call Service.startForeground(). 异常，该方法能很好的规避这个异常。
     *
     * <p>
     * 该函数兼容低版本。
     *
     * @param context
     * @param intent
     * @param title
     * @param msg
     */
    public static void startForegroundServiceWithoutNotify(Context context, Intent intent, String
            title, String msg) {
        // This method has no null check and no catch, so a null context or a start failure reaches
        // the caller. Only when both levels are O or later is the start routed through
        // CommonForegroundService.start with title and msg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            Log.d(TAG, "无通知方式 startForegroundService");
            CommonForegroundService.start(context, intent, title, msg);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 启动服务，Android O及以上使用startForegroundService()。
     *
     * @param context 上下文，不能为空。
     * @param intent 启动服务的Intent，不能为空。
     * @deprecated 此函数可用 {@link #startForegroundServiceWithoutNotify(Context, Intent,
     * String, String)} 代替。
     */
    @Deprecated
    public static void startService(Context context, Intent intent) {
        if (context == null) {
            Logger.w(TAG, "startService context is null");
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                // On O and later targets, startForegroundService requires the started service to
                // call startForeground soon after, for example through startForeground below.
                context.startForegroundService(intent);
                Logger.d(TAG, "android 8.0 以上使用CommonForegroundService启动服务！");
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any failure to start is logged and dropped; the caller gets no signal.
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * android8.0及以上用此方法启动前台服务需要在服务的onCreate方法中调用startForeground()，否则报Context.startForegroundService() did not then call Service.startForeground(). 错误。
     *
     * @param context
     * @param channelId 频道。
     * @param channelName 频道名称。
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startForeground(Context context, String channelId, String channelName) {
        // A null context gets a warning and returns.
        if (context == null) {
            Logger.w(TAG, "startForeground context is null");
            return;
        }
        // The target level is checked at runtime even though @RequiresApi covers the OS level, so
        // apps targeting below O skip all of this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            try {
                // The channel has to exist before a notification built on channelId is posted.
                createNotificationChannel(context, channelId, channelName);
                //如果不存在android_notice图标，就使用默认的启动图标
                int iconId = context.getResources().getIdentifier("android_notice", "drawable",
                        context.getPackageName());
                // getIdentifier returns 0 when no drawable of that name exists in the app package,
                // which is what the check below tests for.
                Logger.d(TAG, "startForeground == iconId :" + iconId);
                if (iconId == 0) {
                    iconId = R.mipmap.appfactory_launcher_ic;
                }
                // The notification shows the channel name as its text and is ongoing, so the user
                // cannot swipe it away.
                Notification notification = new Notification.Builder(context, channelId)
                        .setSmallIcon(iconId)
                        .setContentText(channelName)
                        .setOngoing(true)
                        .build();
                // Only a Service can enter the foreground; for any other Context the channel is
                // created but nothing is posted. The notification id comes from the channelId
                // hash, so calls with the same channelId reuse one id.
                if (context instanceof Service) {
                    ((Service) context).startForeground(Math.abs(channelId.hashCode()), notification);
                }
            } catch (Exception e) {
                // Exceptions, including one from a null channelId, are logged and swallowed.
                Logger.w(TAG, e.getMessage());
            }
        }
    }

}
