/*
 * A started service that holds a partial wake lock for its whole life and, while running, sends a
 * heartbeat every 60 s through Handler message 1111. Each start intent first clears pending
 * messages, then restarts the loop unless the intent carries "pause"=true, so pausing stops the
 * beats but keeps the service and its wake lock. The static helpers start, pause and stop it, and
 * onDestroy releases the lock and clears the handler. Heartbeats go out only while a user id is
 * stored, and their responses are ignored.
 */
package cn.edu.pellazo.aicfe.goots.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeartBeatService extends Service {

    private static final String TAG = HeartBeatService.class.getSimpleName();

    /**
     * Acquired without a timeout in onCreate and held until onDestroy releases it.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        GootsLog.logErrorTag("result", "轮询服务被创建onCreate");
        // Any failure here is swallowed and leaves wakeLock null, which onDestroy checks before
        // releasing.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeartBeatService.class.getName());
            wakeLock.acquire();
        } catch (Throwable e) {
		}
    }

    @Override
    public void onDestroy() {
        GootsLog.logErrorTag(TAG, "onDestroy KeepLiveService");
        super.onDestroy();
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (keepAliveHandler != null) {
                // Dropping queued 1111 messages ends the self-rescheduling loop.
                keepAliveHandler.removeCallbacksAndMessages(null);
                keepAliveHandler = null;
            }
        } catch (Throwable throwable) {
		}
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GootsLog.logErrorTag(TAG, "onStartCommand");
        //start的时候，移除掉以前的任何的消息
        keepAliveHandler.removeCallbacksAndMessages(null);
        // A null intent counts as a start, not a pause.
        if (null == intent || !intent.getBooleanExtra("pause", false)) {
            // The first beat is sent at once; handleMessage then schedules the rest.
            keepAliveHandler.sendEmptyMessage(1111);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the service.
     */
    private Handler keepAliveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                sendHeartBeat();
                // The next beat is scheduled 60,000 ms after the request is enqueued, not after it
                // answers, so beats fall at 0 s, 60 s, 120 s and so on whatever the network does.
                this.sendEmptyMessageDelayed(1111, 60 * 1000);
            }
        }
    };

    /**
     * Holds every run line since the service was created; the whole buffer is rewritten to the
     * file on each beat.
     */
    private StringBuilder logBuilder = new StringBuilder("dingding log");

    private void sendHeartBeat() {
        if (GootsLog.debugEnabled) {
            String newText = "KeepTimer run " + DateUtils.formatTime(System.currentTimeMillis(), "MM-dd HH:mm:ss");
            logBuilder.append("\n").append(newText);
            try {
                // Only when debug logging is on; an IOException is printed and the heartbeat still
                // goes out.
                FileUtils.writeTextFile(logBuilder.toString(), FileUtils.getLogDir("") + "heart_time.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no user id no request is made, but the loop keeps rescheduling, so beats resume
        // once an id is stored.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getUserId())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user id", AppPreferences.getInstance().getUserId());
        params.put("client agent", "app");

        // Sent asynchronously with empty callbacks, so a failed beat is not retried; the next tick
        // sends a fresh one.
        ApiClient.createService(GootsApi.class)
                .sendHeartbeat(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    public static void pauseKeepLive(Context context) {
        try {
            GootsLog.logErrorTag(TAG, "pauseKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            // The action is built from the package name; the same value is used by all three
            // helpers.
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            intent.putExtra("pause", true);
            // Pause goes through startService so that it reaches onStartCommand; if the service is
            // not running, this creates it and takes the wake lock without starting the loop.
            context.startService(intent);
        } catch (Throwable throwable) {
            GootsLog.logErrorTag(TAG, "pauseKeepLive error");
            throwable.printStackTrace();
        }
    }

    public static void startKeepLive(Context context) {
        try {
            GootsLog.logErrorTag(TAG, "startKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            context.startService(intent);
        } catch (Throwable throwable) {
            GootsLog.logErrorTag(TAG, "startKeepLive error");
            throwable.printStackTrace();
        }
    }

    public static void stopKeepLive(Context context) {
        try {
            GootsLog.logErrorTag(TAG, "stopKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            // Stopping runs onDestroy, which releases the wake lock and clears pending beats.
            context.stopService(intent);
        } catch (Throwable throwable) {
            GootsLog.logErrorTag(TAG, "stopKeepLive error");
            throwable.printStackTrace();
        }
    }
}
