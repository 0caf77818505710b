/*
 * Base for IntentService subclasses that become foreground services on Android O and later when
 * the app also targets O or higher. Subclasses must set mChannelId and mChannelName before
 * onStartCommand runs. The base then calls ServiceUtils.startForeground after IntentService has
 * queued the intent. CommonForegroundService forwards intents with key_is_start_foreground set to
 * false, and such intents skip that step.
 */
package com.nd.smartcan.frame.util;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

public abstract class InnerBaseIntentService extends IntentService {
    private static final String TAG = InnerBaseIntentService.class.getSimpleName();

    protected String mChannelId;
    protected String mChannelName;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public InnerBaseIntentService(String name) {
        super(name);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called first so the intent, even a null one, is already queued for the worker thread
        // before the foreground checks run.
        int result = super.onStartCommand(intent, flags, startId);
        if(intent == null){
            Logger.w(TAG, "intent 不能为空！");
            return result;
        }
        // A missing extra defaults to true, so intents started directly go foreground.
        boolean isStartForeground = intent.getBooleanExtra("key_is_start_foreground",true);
        if (isStartForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            // Checked only on the foreground path, where a null or empty channel value throws out
            // of onStartCommand.
            if(TextUtils.isEmpty(mChannelId) || TextUtils.isEmpty(mChannelName)){
                Log.e(TAG, "channelId 和 channelName 不能为空");
                throw new IllegalArgumentException("channelId 和 channelName 不能为空");
            }
            Logger.d(TAG, "CommonDownService startForeground");
            ServiceUtils.startForeground(this, mChannelId, mChannelName);
        }
        return result;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }


}
