package com.nd.smartcan.frame.util;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 用于拉起用户指定的 {@link Intent} 对应的 Component 为一个前台 Service<p>
 * <b>使用方法</b><p>
 * 1、详见 {@link CommonForegroundService#start(Context, Intent, String, String)} 的参数说明<p>
 * 2、在AndroidManifest.xml中注册该 Service
 */
public class CommonForegroundService extends Service {

    private static final String TAG = CommonForegroundService.class.getSimpleName();

    /**
     * Intent 传入的用于 startForeground 的 channelId
     */
    private static final String KEY_CHANNEL_ID = "_maf_channel_id";

    /**
     * Intent 传入的用于 startForeground 的 channelName
     */
    private static final String KEY_CHANNEL_NAME = "_maf_channel_name";

    /**
     * Intent 参数名，使用 {@link CommonForegroundService#start(Context, Intent, String, String)} 会用到
     * 用于存储 action
     */
    private static final String KEY_ACTION = "serviceAction";

    /**
     * Intent 参数名，使用 {@link CommonForegroundService#start(Context, Intent, String, String)} 会用到
     * 用于存储 component
     */
    private static final String KEY_COMPONENT = "serviceComponent";

    /**
     * Intent 参数名，使用 {@link CommonForegroundService#start(Context, Intent, String, String)} 会用到
     * 用于存储 data
     */
    private static final String KEY_DATA = "serviceData";

    public CommonForegroundService() {

    }

    /**
     * 将 {@link Intent} 的 Action、Component、Data 以及携带的 extras 打包为一个新的 Bundle 并返回
     *
     * @param intent 用户指定的 {@link Intent}
     * @return 注意返回的Bundle对象中存在key名为 serviceAction、serviceComponent、serviceData 等保留字段，编写Service逻辑时请注意避免使用这些key名
     */
    private static Bundle getExtrasFromIntent(Intent intent) {

        // Source extras go in first and the reserved keys after. A caller extra named
        // serviceAction, serviceComponent or serviceData is overwritten whenever the intent has
        // that part.
        Bundle extras = new Bundle();
        Bundle srcExtras = intent.getExtras();
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        Uri data = intent.getData();

        if (srcExtras != null) {
            extras.putAll(srcExtras);
        }

        // An empty action is not stored, so the forwarded intent then has no action at all.
        if (!TextUtils.isEmpty(action)) {
            extras.putString(KEY_ACTION, action);
        }

        if (component != null) {
            extras.putParcelable(KEY_COMPONENT, component);
        }

        if (data != null) {
            extras.putParcelable(KEY_DATA, data);
        }

        return extras;
    }

    /**
     * 从 extras 中获取参数组装成 Intent 返回
     *
     * @param extras 由 原 Intent 中的各种参数组装成的 Bundle 对象
     * @return 返回一个组装完毕的 {@link Intent} 对象，可用于 startService
     */
    private static Intent getIntentFromExtras(Bundle extras) {

        Intent intent = new Intent();
        intent.putExtras(extras);
        // This is set after putExtras, so it overrides any caller value. The InnerBase services
        // read this flag to skip their own foreground start, because this service has already made
        // it.
        intent.putExtra("key_is_start_foreground", false);

        String action = extras.getString(KEY_ACTION);

        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        // Absent keys yield null, so a forwarded intent keeps only the parts the original had. The
        // channel keys and reserved keys also stay in its extras.
        ComponentName component = extras.getParcelable(KEY_COMPONENT);
        if (component != null) {
            intent.setComponent(component);
        }


        Uri data = extras.getParcelable(KEY_DATA);
        if (data != null) {
            intent.setData(data);
        }
        return intent;
    }

    /**
     * 启动前台 Service<p>
     * 该接口内部会调用
     * <pre>
     * Intent component = new Intent(context, CommonForegroundService.class);
     * context.startForegroundService(component);
     * </pre>
     * <b>注意</b><p>
     * 不能将一些难以序列化的数据存入 extras，比如 CallBack 等，业务建议此时使用接口回调机制解决
     *
     * @param context     调用者的 Context
     * @param intent      这个 intent 指定要启动的组件
     * @param channelId   前台通知使用的 channelId
     * @param channelName 前台通知使用的 channelName
     * @throws IllegalArgumentException 如果 channelId 或 channelName 为空，抛出参数异常
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void start(Context context, Intent intent, String channelId, String channelName) {

        // Below API 26 nothing happens: the intent is neither forwarded nor started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "startForegroundService");

            if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)){
                Log.d(TAG, "channelId 和 channelName 不能为空");
                throw new IllegalArgumentException("channelId 和 channelName 不能为空");
            }

            // These keys are written into the caller's own intent, so they remain on it after this
            // call.
            intent.putExtra(KEY_CHANNEL_ID, channelId);
            intent.putExtra(KEY_CHANNEL_NAME, channelName);

            Intent component = new Intent(context, CommonForegroundService.class);
            Bundle extras = getExtrasFromIntent(intent);
            component.putExtras(extras);
            // A service started this way must call startForeground soon after. onStartCommand does
            // so before it forwards the intent.
            context.startForegroundService(component);
        }
    }

    @Override
    public int onStartCommand(Intent start_intent, int flags, int startId) {

        try {
            // A null intent or one without extras forwards nothing, and the service just stops
            // itself.
            if (start_intent != null && start_intent.getExtras() != null) {
                // Both the device and the app's target SDK must be 26 or higher. Otherwise the
                // intent is only forwarded, without a foreground start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                    String channelId = start_intent.getStringExtra(KEY_CHANNEL_ID);
                    String channelName = start_intent.getStringExtra(KEY_CHANNEL_NAME);
                    Logger.d(TAG, "CommonForegroundService startForeground");
                    ServiceUtils.startForeground(this, channelId, channelName);
                }
                // 转发到用户指定的 Service
                startService(getIntentFromExtras(start_intent.getExtras()));
            }
            // This service does no work of its own and stops once the target has been started.
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "onStartCommand fail msg=" + e.getMessage());
            this.stopSelf();

        }
        // With START_NOT_STICKY the service is not recreated after being killed, and a lost intent
        // is not redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        // too simple yet, no need to call super method
    }

    /**
     * 空方法，直接返回 null
     *
     * @param intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
