/*
 * Replays a recorded holiday lesson: audio plays through the shared AudioPlayer while
 * HolidayReplayView redraws strokes in step with the player position. togglePlay resolves an audio
 * path (a cached local file or an encoded URL), checks the network, then calls loadActions.
 * loadActions takes the stroke list from memory, the replay cache file or the server. After the
 * player reports a start, message 19 polls the position every 500 ms and dispatchActions draws the
 * strokes between the previous and current position, while a Timer refreshes the progress bar.
 * onDestroy releases the view, player, handler, timer and login observer.
 */
package cn.edu.pellazo.aicfe.goots.ui.holiday;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.Manifest;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.helper.LiveSessionHelper;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.callback.PlaybackCallback;
import cn.edu.pellazo.aicfe.goots.http.HttpManager;
import cn.edu.pellazo.aicfe.goots.http.UrlEncoder;
import cn.edu.pellazo.aicfe.goots.utils.AudioPlayer;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PermissionUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jennifer.swipeback.SwipeBackActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 假期课程的回放
 */

public class HolidayCourseReplayActivity extends SwipeBackActivity implements
        PlaybackCallback, PermissionUtils.PermissionCallback, AudioPlayer.OnPlayToggleListener,
        AudioPlayer.OnPlayPauseListener, AudioPlayer.OnPlayCompleteListener {
    private HolidayReplayView replayView;
    private LessonInfo lesson;
    private AudioPlayer player;
    /**
     * Message 19 is the drawing loop. Each run reads the player position and, only if it has moved
     * forward, draws the actions in between, e.g. lastPosition 1000 and position 1500 give
     * dispatchActions(1000, 1500). It then reposts itself after 500 ms until pause, stop or
     * onDestroy removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 19：刷新回放进度并分发画布操作
            if (msg.what == 19) {
                if (player != null) {
                    currentPosition = player.getCurrentPosition();
                    if (currentPosition > lastPosition) {
                        dispatchActions(lastPosition, currentPosition);
                        lastPosition = currentPosition;
                    }
                }
                sendEmptyMessageDelayed(19, 500);
            }
        }
    };

    // 定时刷新播放进度
    protected Timer progressTimer;
    protected ProgressTask progressTask;
    private int lastPosition = 0;
    private int currentPosition = 0;
    /**
     * Replay strokes sorted by time; once filled they are reused on later plays, because
     * loadActions skips loading when the list is not empty.
     */
    private List<ReplayAction> actions = new ArrayList<>();
    /**
     * Index of the first action not yet drawn; onPlaybackStarted resets it to 0 so each start
     * redraws from the beginning.
     */
    private int actionIndex = 0;
    /**
     * Key for the replay data: sent as drawing_id to the server and used to build the cache file
     * name.
     */
    private String drawingId = "";
    private LiveSessionHelper lifecycleHelper;
    private PermissionUtils permissionHelper = new PermissionUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the screen on and keeps it on while this window is showing, so playback is not
        // interrupted by the screen timing out.
        int paramsFull = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(paramsFull);
        setContentView(R.layout.activity_replay);
        if (getIntent().getExtras() != null) {
            //transfer parameters
            lesson = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
        }

        // The login-status observer is registered even when the lesson is missing; onDestroy
        // removes it in both cases.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        if (lesson == null) {
            ToastUtils.show("课程信息有误");
        } else {
            drawingId = lesson.getDrawing_id();
            if (TextUtils.isEmpty(drawingId)) {
                // Fallback id built from meeting id and lesson id, e.g. meeting "m7" and id 12
                // give "m7_12".
                drawingId = lesson.getMeeting_id() + "_" + lesson.getId();
            }
            replayView = new HolidayReplayView(this, findViewById(R.id.root_view), lesson, this);

            restoreSavedPaths();
            LogUtils.d(HolidayCourseReplayActivity.class, JsonUtils2.toJson(lesson));

            initLifecycleHelper();
            initPlayer();
        }
    }

    private void restoreSavedPaths() {
        // Without storage permission the lesson paths stay as they are; they are only restored by
        // a later call, such as from togglePlay, once permission is held.
        if (!PermissionUtils.hasStoragePermission(this)) {
            permissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, this);
        } else {
            LessonInfo lessonInDb = CourseCacheDBManager.getManager().getLessonById(lesson.getId());
            if (lessonInDb != null) {
                if (!TextUtils.isEmpty(lessonInDb.getSavePath())) {
                    File file = new File(lessonInDb.getSavePath());
                    // The cached audio path is taken only if the file still exists and the stored
                    // row has status 2; otherwise togglePlay falls back to the lesson's audio URL.
                    if (file.exists() && lessonInDb.getStatus() == 2) {
                        lesson.setSavePath(lessonInDb.getSavePath());
                    }
                }
                if (!TextUtils.isEmpty(lessonInDb.getPalettePath())) {
                    File file = new File(lessonInDb.getPalettePath());
                    if (file.exists()) {
                        lesson.setPalettePath(lessonInDb.getPalettePath());
                    }
                }
            }
        }
    }

    private void loadActions() {
        // A non-empty list means the strokes were already loaded in this activity, so only the
        // audio needs to start.
        if (!actions.isEmpty()) {
            playSavedAudio();
        } else {
            // a 如果回放数据文件存在，就复用吧，省得每次都进行流量消耗
            String playerPath = FileUtils.getReplayCacheDir() + FileUtils.formatFileName(drawingId);
            File playerFile = new File(playerPath);
            if (playerFile.exists()) {
                try {
                    String replayJson = FileUtils.readFile(playerPath);
                    Gson gson = new GsonBuilder().create();
                    List<ReplayAction> savedActions =
                            gson.fromJson(replayJson, new TypeToken<ArrayList<ReplayAction>>() {
                            }.getType());
                    if (savedActions != null) {
                        actions.addAll(savedActions);
                    }
                    // Sorting by time in ascending order lets dispatchActions stop at the first
                    // action later than the current position; the comparator subtracts times, e.g.
                    // 300 against 900 gives -600.
                    Collections.sort(actions, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareActions((ReplayAction) o, (ReplayAction) t1);
                        }

                        public int compareActions(ReplayAction preAction, ReplayAction nextAction) {
                            return preAction.getTime() - nextAction.getTime();
                        }
                    });
                } catch (Exception e) {
                    // A read or parse failure is only printed; actions may then still be empty,
                    // and the code falls through to the server download.
                    e.printStackTrace();
                }
                // c 如果回放的数据文件中数据存在 没有问题，就开始回放
                if (!actions.isEmpty()) {
                    playSavedAudio();
                    return;
                }
            }
            // 否则，才需要从业务服务器进行下载。
            fetchReplayFromServer();
        }
    }

    private void fetchReplayFromServer() {
        // The login parameters from AppPreferences are extended with drawing_id for the replay
        // request.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        HttpManager.getInstance().request(600001, params, new HttpCallback() {
            @Override
            public void onSuccess(int requestId, String result) {
                ReplayBean replayBean = JsonUtils2.fromJson(result, ReplayBean.class);
                // A missing or unparseable response sets player status 7 and starts no playback.
                if (replayBean == null) {
                    ToastUtils.show("获取回放数据失败");
                    if (replayView != null) {
                        replayView.setPlayerStatus(7);
                    }
                } else {
                    // a 开始播放声音， b 同时开始回放画布绘制操作
                    if (replayBean.getReplay() != null) {
                        actions.addAll(replayBean.getReplay());
                    }
                    Collections.sort(actions, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareActions((ReplayAction) o, (ReplayAction) t1);
                        }

                        public int compareActions(ReplayAction preAction, ReplayAction nextAction) {
                            return preAction.getTime() - nextAction.getTime();
                        }
                    });

                    // Audio starts before the cache write, so the file write and database insert
                    // do not delay playback.
                    playSavedAudio();

                    // c 下载回来的回放数据缓存到本地文件中。
                    FileUtils.writeReplayFile(JsonUtils2.toJson(actions), drawingId);
                    // Built with the same expression as playerPath in loadActions, so the database
                    // entry points at the file that loadActions looks for.
                    String drawingPath =
                            FileUtils.getReplayCacheDir() + FileUtils.formatFileName(drawingId);
                    CourseCacheDBManager.getManager().insertPaletteData(lesson, UrlEncoder.encode(lesson.getLessonaudio_url()),
                            drawingPath);
                }
            }


            @Override
            public void onFailure(int requestId, Exception e) {
                ToastUtils.show(R.string.connect_error);
                if (replayView != null) {
                    replayView.setPlayerStatus(7);
                }
            }
        });
    }

    /**
     * Draws the actions timed within [preTime, time], starting the scan at actionIndex. With times
     * 300, 600, 900, 1200 and a call (500, 1000), it draws 600 and 900, leaves actionIndex at 3,
     * and stops at 1200.
     */
    private void dispatchActions(int preTime, int time) {
        if (actions.isEmpty()) {
            LogUtils.d("actions is empty");
            return;
        }
        // An index at or past the end means every action has been drawn, so nothing is passed to
        // the view.
        if (actionIndex < actions.size()) {
            List<ReplayAction> list = new ArrayList<>();
            for (int i = actionIndex; i < actions.size(); i++) {
                // The list is sorted, so the first action later than time ends the scan. Actions
                // earlier than preTime are skipped without moving actionIndex past them.
                if (time >= actions.get(i).getTime()) {
                    if (actions.get(i).getTime() >= preTime) {
                        list.add(actions.get(i));
                        actionIndex = i + 1;
                    }
                    continue;
                }
                break;
            }

            // The list can be empty when no action falls in the window; it is still handed to the
            // view.
            if (replayView != null) {
                replayView.drawActions(list);
            }
        }
    }

    private void initPlayer() {
        // Any player held by this activity is released before the shared instance is fetched and
        // its listeners are pointed at this activity.
        if (player != null) {
            player.release();
            player = null;
        }
        player = AudioPlayer.getInstance();
        player.setOnPlayPauseListener(this);
        player.setOnPlayCompleteListener(this);
        player.setOnPlayToggleListener(this);
    }

    /**
     * 创建生命周期监听器
     */
    protected void initLifecycleHelper() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new LiveSessionHelper(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            Window window = getWindow();
            // Landscape adds the fullscreen flag and tells the view; any other orientation clears
            // the flag.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (replayView != null) {
                    replayView.setLandscape(true);
                }
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (replayView != null) {
                    replayView.setLandscape(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only leaves landscape through the view; the activity closes on Back
        // only in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && replayView != null) {
            replayView.exitLandscape();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
            lifecycleHelper = null;
        }
        if (replayView != null) {
            replayView.release();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The progress Timer runs on its own thread, so it is stopped here as well, together with
        // the handler loop above.
        stopProgressTimer();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
        if (replayView != null) {
            replayView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }

    }

    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // When the status says the SDK will not log in again by itself, the user is sent to
            // SplashActivity.
            if (statusCode.wontAutoLogin()) {
                // 踢到这里
                SplashActivity.start(HolidayCourseReplayActivity.this, true);
            }
        }
    };

    // *************************************播放界面监听*************************************
    @Override
    public void onPlaybackPaused() {
        // Pausing stops both the drawing loop and the progress timer; the handler and view checks
        // skip this once onDestroy has cleared them.
        if (handler != null && replayView != null) {
            replayView.setPlayerStatus(6);
            handler.removeMessages(19);
            stopProgressTimer();
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Each start shows status 2, starts the drawing loop, restarts the progress timer, clears
        // the canvas and resets the position and index, so the strokes are redrawn from time 0.
        if (handler != null && replayView != null) {
            replayView.setPlayerStatus(2);
            handler.sendEmptyMessage(19);
            // 重置定时器
            startProgressTimer();
            // 清空画布内容
            replayView.clear();
            // 重置位置坐标
            lastPosition = 0;
            currentPosition = 0;
            // 重置索引
            actionIndex = 0;
        }
    }

    protected void startProgressTimer() {
        // Stopping first means only one Timer is active; the new task runs at once and then every
        // 500 ms.
        stopProgressTimer();

        progressTimer = new Timer();
        progressTask = new ProgressTask();
        progressTimer.schedule(progressTask, 0, 500);
    }

    protected void stopProgressTimer() {
        // The timer and the task are both cancelled and set to null, so repeated calls do nothing.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (handler != null && replayView != null) {
            replayView.setPlayerStatus(7);
            handler.removeMessages(19);
            stopProgressTimer();
        }
    }

    @Override
    public void togglePlay() {
        if (player != null && replayView != null && handler != null) {
            // Three states: while playing it pauses; while paused it resumes the same path;
            // otherwise it starts a fresh play.
            if (player.isPlaying()) {
                player.pause();
                replayView.setPlayerStatus(5);
                handler.removeMessages(19);
            } else if (player.isPaused()) {
                player.resume(lesson.getSavePath());
                replayView.setPlayerStatus(2);
                handler.sendEmptyMessage(19);
            } else {
                // Restoring again lets a local file that was cached since onCreate, or that
                // permission now allows, replace a remote URL.
                restoreSavedPaths();

                // 设置播放路径，这里容错。
                if (TextUtils.isEmpty(lesson.getSavePath())) {
                    // 没有本地文件时使用音频的url
                    if (TextUtils.isEmpty(lesson.getLessonaudio_url())) {
                        ToastUtils.show("该课程无音频回放");
                        return;
                    }

                    // The encoded URL is stored as savePath, so later calls and playSavedAudio use
                    // the same value.
                    lesson.setSavePath(buildPlayUrl(lesson.getLessonaudio_url()));
                }

                String path = lesson.getSavePath();

                LogUtils.d("savePath is " + path);

                // 再次检查网络状况
                if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                    if (!NetworkUtils2.isNetworkAvailable(this)) {
                        ToastUtils.show(R.string.no_net);
                        return;
                    } else if (!NetworkUtils2.isWifi(this)) {
                        DialogUtils.showTwoButtonDialog(this,
                                getResources().getString(R.string.mobile_play),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.confirm) {
                                            replayView.setPlayerStatus(1);
                                            loadActions();
                                        }
                                    }
                                });
                        return;
                    }
                }
                replayView.setPlayerStatus(1);
                loadActions();
            }
        }
    }

    private String buildPlayUrl(String lessonAudioUrl) {
        // Only the last path segment is also passed through Uri.encode, e.g. an encoded path
        // "h/x/c d.mp3" gives "h/x/" plus "c%20d.mp3". With no slash, the position is -1, the left
        // part is empty and the whole string is encoded.
        String path = UrlEncoder.encode(lessonAudioUrl);
        int position = path.lastIndexOf("/");
        String leftStr = path.substring(0, position + 1);
        String rightStr = path.substring(position + 1, path.length());
        return leftStr + Uri.encode(rightStr);
    }

    private void playSavedAudio() {
        // An empty save path shows a toast and starts no player, so the drawing loop never starts
        // either.
        if (TextUtils.isEmpty(lesson.getSavePath())) {
            ToastUtils.show("音频不存在，播放失败");
        } else {
            if (player == null) {
                initPlayer();
            }
            player.play(lesson.getSavePath(), false);
        }
    }


    @Override
    public void onPlayerCompleted() {
    }

    @Override
    public void pausePlayback() {
        // If the player is playing it pauses; otherwise it falls through to togglePlay, which
        // resumes or starts playback.
        if (player != null && replayView != null && handler != null) {
            if (player.isPlaying()) {
                player.pause();
                replayView.setPlayerStatus(5);
                handler.removeMessages(19);
            } else {
                togglePlay();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are passed to the helper.
        if (requestCode == PermissionUtils.REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                permissionHelper.handlePermissionResult(this, permissions[0], grantResults[0], this);
            }
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        // Only a denied storage permission shows a message; other denials are ignored.
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.show(R.string.no_permission_storage_result);
        }
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the timer thread, so the view update is moved to the UI
            // thread; the null checks cover the player being released in onDestroy.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (replayView != null && player != null) {
                        replayView.updateProgress(player.getCurrentPosition(), player.getDuration());
                    }
                }
            });
        }
    }
}
