/*
 * A started service that holds a partial wake lock and, every 90 s, posts a keep-alive to
 * LessonConferenceApi with the student id, conference status, optional drawing id and the login
 * parameters. A Handler loop on message 1111 drives it. Each start intent clears pending messages
 * and restarts the loop unless it carries "pause"=true. The static helpers start, pause and stop
 * the service, and onDestroy releases the lock and clears the handler. Requests are skipped while
 * no user id is stored, and responses are ignored.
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
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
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

public class KeepLiveService extends Service {

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        GootsLog.logErrorTag("result", "轮询服务被创建onCreate");
        // A failure to get the wake lock is swallowed, so the service still runs, without the
        // lock.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, KeepLiveService.class.getName());
            wakeLock.acquire();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        GootsLog.logErrorTag("TAG", "onDestroy KeepLiveService");
        super.onDestroy();
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (keepAliveHandler != null) {
                // Removing all messages stops the keep-alive loop from posting itself again.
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
        GootsLog.logErrorTag("TAG", "onStartCommand");
        //start的时候，移除掉以前的任何的消息
        keepAliveHandler.removeCallbacksAndMessages(null);
        // A null intent counts as a start; only an explicit "pause"=true leaves the loop stopped.
        if (null == intent || !intent.getBooleanExtra("pause", false)) {
            keepAliveHandler.sendEmptyMessage(1111);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler keepAliveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                sendHeartBeat();
                // 3000 * 30 = 90,000 ms, so keep-alives fall at 0 s, 90 s, 180 s and so on,
                // counted from when each request is enqueued.
                this.sendEmptyMessageDelayed(1111, 3000 * 30);
            }
        }
    };

    private StringBuilder logBuilder = new StringBuilder("dingding log");

    private void sendHeartBeat() {
        if (GootsLog.debugEnabled) {
            String newText = "KeepTimer run " + DateUtils.formatTime(System.currentTimeMillis(), "MM-dd HH:mm:ss");
            // The buffer grows by one line per run and is written out whole, replacing time.txt
            // each time.
            logBuilder.append("\n" + newText);
            try {
                FileUtils.writeTextFile(logBuilder.toString(), FileUtils.getLogDir("") + "time.txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no user id no request is sent, but the loop stays scheduled.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getUserId())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("student_id", "" + AppPreferences.getInstance().getUserId());
        int conference_status = AppPreferences.getInstance().getStudentState();
        // Status 2 requires a drawing id: with state 2 and an empty drawing id the status is sent
        // as 1 and no "drawing_id" is added; with state 2 and an id, both are sent; other states
        // are sent unchanged.
        if (conference_status == 2 && TextUtils.isEmpty(AppPreferences.getInstance().getDrawingId())) {
            conference_status = 1;
        } else if (conference_status == 2) {
            params.put("drawing_id", AppPreferences.getInstance().getDrawingId());
        }

        params.put("conference_status", "" + conference_status);
        // Login parameters are added last, so any key they share with the entries above overwrites
        // them.
        params.putAll(AppPreferences.getInstance().getLoginParams());
        // Enqueued asynchronously with empty callbacks, so a failed keep-alive is not retried.
        ApiClient.createApi(LessonConferenceApi.class)
                .keepAlive(params)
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
            Intent intent = new Intent(context, KeepLiveService.class);
            // A fixed action string, unlike the package-derived one used by the heartbeat service.
            intent.setAction("cn.edu.pellazo.aicfe.goots.keeplive");
            intent.putExtra("pause", true);
            // Pausing goes through startService so it reaches onStartCommand; failures are
            // silently ignored.
            context.startService(intent);
        } catch (Throwable throwable) {
        }
    }

    public static void startKeepLive(Context context) {
        try {
            Intent intent = new Intent(context, KeepLiveService.class);
            intent.setAction("cn.edu.pellazo.aicfe.goots.keeplive");
            context.startService(intent);
        } catch (Throwable throwable) {
            GootsLog.logErrorTag("TAG", "startKeepLive failed: " + throwable);
        }
    }

    public static void stopKeepLive(Context context) {
        try {
            Intent intent = new Intent(context, KeepLiveService.class);
            intent.setAction("cn.edu.pellazo.aicfe.goots.keeplive");
            // Stopping triggers onDestroy, which releases the wake lock and clears queued
            // keep-alives; errors are swallowed.
            context.stopService(intent);
        } catch (Throwable throwable) {
        }
    }
}
