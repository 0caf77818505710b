/*
 * Plays back a recorded one-to-one coaching session: the audio runs through a MediaPlayerManager,
 * and timed whiteboard actions are drawn on a ReplayView in step with the playback position.
 * onCreate reads the session from the intent, builds the view, fetches chat messages, looks for a
 * cached audio file and prepares the player, but playback waits until the view calls back through
 * PlayerControl. On first play, resume() checks the network, then loads the action list from a
 * local JSON cache or from the server and starts the player. Once playback starts, a handler loop
 * polls the position every 500 ms and draws the actions reached since the last poll. A Timer moves
 * the progress bar, and a 30-second handler loop reports watch progress. Seeking backwards clears
 * the board and redraws it from zero.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.ReplyVideoFileBean;
import cn.edu.pellazo.aicfe.goots.bean.SimpleImageInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.coach.ScreenKeeper;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.listener.PlayerControl;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.net.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.net.LogReporter;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.ui.login.ExpiredLoginDialog;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.MediaPlayerManager;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is both the listener for the player's prepare, completion and error callbacks and
 * the PlayerControl handed to ReplayView in onCreate, so the view's buttons call straight into
 * resume, pause, start and hangUp here.
 */
public class CoachReplayActivity extends AppCompatActivity implements MediaPlayerManager.PreparedListener, MediaPlayerManager.CompletionListener, MediaPlayerManager.ErrorListener,
        PlayerControl {

    /**
     * Set to this in onCreate and used only for the PermissionX calls; the cast to
     * FragmentActivity holds because AppCompatActivity extends it.
     */
    private Activity hostActivity;
    /**
     * Taken from the extras and run through UrlUtils2.getFullUrl in onCreate; used to name the
     * cached audio file and, when no cached file exists, as the streaming source.
     */
    private String audioUrl;
    /**
     * The source passed to the player: either an existing cached file path or, set in resume, the
     * remote audioUrl; null after updateLocalPath finds no cached file.
     */
    private String localPath;
    private MediaPlayerManager mediaPlayer;
    private ReplayView replayView;
    private CoachHistoryInfo coachInfo;

    protected Timer progressTimer; // 定时器
    protected ProgressTimerTask progressTask; // 定时器任务
    /**
     * Kept sorted by time in ascending order, because dispatchActions stops at the first action
     * later than the current position; once filled, it is not reloaded by loadLocalReplayActions.
     */
    private List<ReplayAction> replayActions = new ArrayList<>();
    /**
     * Lower bound of the next dispatch window, in the same units as getCurrentPosition and
     * ReplayAction.getTime; it only moves forward, except when a backward seek resets it to 0.
     */
    private int previousProgress = 0; //上次进度
    private int currentProgress = 0; //当前进度
    private int replayIndex = 0;//回放索引
    /**
     * Key for the replay and message requests and for the replay cache file name; if it is empty,
     * onCreate stops before any view or player is set up.
     */
    private String drawingId = "";

    /**
     * Created while the activity is constructed, so it runs on the main thread. Message 19 is the
     * drawing poll, 20 restarts polling after a seek, and 21 is the periodic progress report.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 19:
                    if(null!=mediaPlayer){
                        currentProgress = mediaPlayer.getCurrentPosition();
                        // Actions are drawn only when the position has moved forward, so a paused
                        // player draws nothing. For example, with previousProgress 1000 and
                        // position 1500, actions timed 1000 to 1500 are drawn, and
                        // previousProgress becomes 1500.
                        if (currentProgress > previousProgress) {
                            dispatchActions(previousProgress, currentProgress,false);
                            previousProgress = currentProgress;
                        }
                    }
                    // The poll reschedules itself; it stops only through removeProgressMessages or
                    // when onDestroy clears the handler.
                    sendEmptyMessageDelayed(19,500);
                    break;
                case 20:

                    // Restarts the poll, the report loop and the progress-bar timer together,
                    // after the seek listener has removed them.
                    messageHandler.sendEmptyMessage(19);
                    messageHandler.sendEmptyMessageDelayed(21, 30*1000);
                    startProgressTimer();
                    break;
                case 21:
                    // Clearing every pending 21 before scheduling the next leaves at most one
                    // report pending, even when start, resume and seek have each queued one.
                    messageHandler.removeMessages(21);
                    reportStudyProgress();
                    messageHandler.sendEmptyMessageDelayed(21, 30*1000);
                    break;
            }

        }
    };

    /**
     * The teacher name, audio URL and drawing id are passed as separate extras, and the whole
     * record is passed as a Serializable, which onCreate and start read back under "coach_info".
     */
    public static void launch(Activity activity, CoachHistoryInfo info) {
        Intent intent = new Intent(activity, CoachReplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_name", info.getTeacher_name());
        bundle.putString("audio_url", info.getLessonaudio_url());
        bundle.putString("drawing_id", info.getDrawing_id());
        bundle.putSerializable("coach_info", info);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Releases any earlier player before fetching the manager instance again and re-registering
     * this activity for its three callbacks; called from onCreate and hangUp.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayerManager.getInstance();
        mediaPlayer.setPreparedListener(this);
        mediaPlayer.setCompletionListener(this);
        mediaPlayer.setErrorListener(this);
    }

    /**
     * Maps the coaching record onto the LessonInfo row kept by the offline cache database, with
     * the given save path. Status and type are written as the fixed values 0 and 1.
     */
    private LessonInfo buildLessonInfo(CoachHistoryInfo coachInfo, String savePath) {
        LessonInfo lessonInfo = new LessonInfo();
        lessonInfo.setLessonaudio_url(coachInfo.getLessonaudio_url());

        // The replay file list is copied only when it is non-empty.
        if (coachInfo.getReplay_file() != null && coachInfo.getReplay_file().size() > 0) {
            lessonInfo.setReplay_file(coachInfo.getReplay_file());
        }

        lessonInfo.setStatus(0);
        lessonInfo.setStart_time(coachInfo.getAnswer_time());
        lessonInfo.setEnd_time(coachInfo.getEndtime());
        lessonInfo.setId(coachInfo.getId());
        lessonInfo.setName(coachInfo.getSubject());
        lessonInfo.setSavePath(savePath);
        lessonInfo.setType(1);
        lessonInfo.setDrawing_id(coachInfo.getDrawing_id());
        // Empty when the answer time cannot be parsed, because formatTimeRange returns an empty
        // string on any exception.
        String schedule = formatTimeRange(coachInfo);
        lessonInfo.setSchedule(schedule);
        lessonInfo.setSubject(coachInfo.getSubject());
        GuideTeacherInfo teacherbrief = new GuideTeacherInfo();
        teacherbrief.setReal_name(coachInfo.getTeacher_name());
        // A missing school name is stored as an empty string, not null.
        teacherbrief.setSchool_name(!TextUtils.isEmpty(coachInfo.getSchool_name()) ? coachInfo.getSchool_name() : "");
        lessonInfo.setTeacherbrief(teacherbrief);
        // The cover image is the URL of the first student image, if it is present and non-null.
        if (coachInfo.getStudent_images() != null && !coachInfo.getStudent_images().isEmpty()) {
            SimpleImageInfo studentImage = coachInfo.getStudent_images().get(0);
            if(studentImage != null){
                lessonInfo.setCover_img(studentImage.getImgurl());
            }
        }
        return lessonInfo;
    }

    /**
     * Resets localPath to null first, so a path from an earlier call cannot survive when the file
     * is gone. The cache file is named by FileUtils.getFileName(audioUrl), which matches the name
     * start() gives an audio download, since start passes an empty lesson id.
     */
    private void updateLocalPath() {
        localPath = null;
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        final String savePath = FileUtils.getCachePath() + FileUtils.getFileName(audioUrl);
        final File existingFile = new File(savePath);
        if (existingFile.exists()) {
            localPath = savePath;
            if (replayView != null) {
                // A cached file already exists, so the view's cache option is turned off.
                replayView.setCacheEnabled(false);
            }
        }
    }

    /**
     * Actions come from three sources in order: the in-memory list, the JSON file saved by
     * fetchReplayActions under drawingId, and finally the server. Each of the first two paths ends
     * by starting the player.
     */
    private void loadLocalReplayActions() {
        if (!replayActions.isEmpty()) {
            loadPlayerSource();
            return;
        }

        String cacheFileName = FileUtils.getReplayCacheDir() + FileUtils.formatFileName(drawingId);
        File localDrawingFile = new File(cacheFileName);
        if (localDrawingFile.exists()) {
            try {
                String fileContent = FileUtils.readFile(cacheFileName);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                List< ReplayAction > savedActions = gson.fromJson(fileContent, new TypeToken<ArrayList<ReplayAction>>(){}.getType());
                if (savedActions != null) {
                    replayActions.addAll(savedActions);
                }

                // 排序
                Collections.sort(replayActions, new Comparator<ReplayAction>() {
                    @Override
                    public int compare(ReplayAction o1, ReplayAction o2) {
                        return o1.getTime() - o2.getTime();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(replayActions!=null && !replayActions.isEmpty()){
                // 设置播放资源
                loadPlayerSource();
                return;
            }
        }
        //从网络加载数据并缓存到本地
        fetchReplayActions();
    }

    /**
     * Records the lesson in the offline cache database and downloads replayUrl into the cache
     * directory. If storage read permission is missing, it only requests it and returns, so the
     * user has to trigger caching again once permission is granted.
     */
    private void cacheLessonForOffline(String lessonId, String replayUrl) {
        if (TextUtils.isEmpty(replayUrl)) {
            return;
        }

        try {
            if(!PermissionX.isGranted(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                PermissionBuilder pb = PermissionX.init((FragmentActivity) hostActivity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                pb.explainReasonBeforeRequest();
                pb.onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "好双师需要您授权开启以下权限", "我知道了");
                });

                pb.request((allGranted, grantedList, deniedList) -> {
                    if (!allGranted) {
                        ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                    }
                });
               return;
            }
        } catch (Exception e) {
        }

        String rootDir = FileUtils.getCachePath();
        String finalLessonId;
        // start always passes an empty id, so the file is named after the last part of the URL.
        if (TextUtils.isEmpty(lessonId)) {
            finalLessonId = FileUtils.getFileName(replayUrl);
        } else {
            finalLessonId = lessonId;
        }
        LessonInfo lessonInfo = buildLessonInfo(coachInfo, rootDir + finalLessonId);
        // Duplicates are detected by the coaching id, so each session is cached at most once, and
        // a second request only shows a toast.
        if (CourseCacheDBManager.getManager().getLessonById(lessonInfo.getId()) != null) {
            ToastHelper.showToastText("已在缓存列表中");
            return;
        } else {
            // The database row is inserted before the download begins. Its state is later updated
            // by download URL, from the complete and fail callbacks.
            CourseCacheDBManager.getManager().insert(lessonInfo, replayUrl, rootDir + finalLessonId);
            ToastHelper.showToastText("开始缓存");
            DownloadHelper.downloadFile(replayUrl,
                    rootDir,
                    finalLessonId, new LessonDownloader("正在缓存"), new DownloadHelper.DownloadCallback() {
                        @Override
                        public void onProgress(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {

                        }

                        @Override
                        public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask) {
                            // After a finished download, the cache option is turned off, matching
                            // what updateLocalPath does when it finds the file.
                            if (replayView != null) {
                                replayView.setCacheEnabled(false);
                            }
                            CourseCacheDBManager.getManager().updateLessonState(baseDownloadTask.getUrl(), 2);
                            ToastHelper.showToastText("辅导回放缓存完成，下次播放将使用本地缓存数据");
                        }

                        @Override
                        public void onFail(com.liulishuo.filedownloader.BaseDownloadTask baseDownloadTask, Throwable e) {
                            CourseCacheDBManager.getManager().updateLessonState(baseDownloadTask.getUrl(), 1);
                            ToastHelper.showToastText("辅导回放缓存失败");
                        }
                    });
        }
    }

    /**
     * Sends the login parameters plus drawing_id. On success it appends the returned actions,
     * sorts them, starts the player and writes the sorted list to the cache that
     * loadLocalReplayActions reads. Any failure puts the view into the error state.
     */
    private void fetchReplayActions() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        ApiClient.create(LessonConferenceApi.class).getConferenceReplay(params).enqueue(new Callback<ReplayBean>() {
            @Override
            public void onFailure(Call<ReplayBean> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
                if (replayView != null) {
                    replayView.setPlayState(BaseReplayView.STATE_ERROR);
                }
            }

            @Override
            public void onResponse(Call<ReplayBean> call, Response<ReplayBean> response) {
                if (response.isSuccessful()
                        && response.body() != null) {
                    if (response.body().getReplay() != null) {
                        replayActions.addAll(response.body().getReplay());
                    }
                    // 排序
                    Collections.sort(replayActions, new Comparator<ReplayAction>() {
                        @Override
                        public int compare(ReplayAction o1, ReplayAction o2) {
                            return o1.getTime() - o2.getTime();
                        }
                    });
                    // Playback starts even when the server returned no actions; the audio then
                    // plays with an empty board.
                    loadPlayerSource();
                    FileUtils.saveReplayCache(JsonUtils2.toJson(replayActions), drawingId);
                } else {
                    ToastHelper.showToastText("获取回放数据失败");
                    if (replayView != null) {
                        replayView.setPlayState(BaseReplayView.STATE_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Parses the answer time as "yyyy-MM-dd HH:mm:ss" and adds the length in seconds. For example,
     * a start of 14:05:00 with length 1800 gives the start as month-day 14:05, followed by
     * "-14:35". Any exception yields an empty string.
     */
    private String formatTimeRange(CoachHistoryInfo coachInfo) {
        StringBuffer result = new StringBuffer("");
        SimpleDateFormat sdfSys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat sdfMedium = new SimpleDateFormat("HH:mm");
        try {
            Date dateStart = sdfSys.parse(coachInfo.getAnswer_time());
            long millis = dateStart.getTime() + coachInfo.getLength()*1000;
            result.append(sdf.format(dateStart)).append("-")
                    .append(sdfMedium.format(millis));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Stops the poll, the post-seek restart and the report loop. It does not cancel the
     * progress-bar Timer, so callers that need that also call releaseTimers.
     */
    private void removeProgressMessages() {
        if(null != messageHandler){
            messageHandler.removeMessages(19);
            messageHandler.removeMessages(20);
            messageHandler.removeMessages(21);
        }
    }

    /**
     * Chat messages are shown only when the body's code is 0; a network failure is ignored, and
     * the replay still works without them.
     */
    private void fetchChatMessages() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("isClass","true");
        ApiClient.create(LessonConferenceApi.class).getMessages(params).enqueue(new Callback<MessageBean>() {

            @Override
            public void onFailure(Call<MessageBean> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<MessageBean> call, Response<MessageBean> response) {
                if (response.body() != null && 0 == response.body().getCode()) {
                    replayView.setMessages(response.body().getMessages());
                }
            }
        });
    }

    /**
     * Playback does not start here. It waits for the user's play action, which arrives through
     * resume().
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //点亮屏幕并保持常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏顶部状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_coach_replay);
        hostActivity = this;
        if (getIntent().getExtras() != null) {
            getIntent().getExtras().getString("teacher_name");
            audioUrl = getIntent().getExtras().getString("audio_url");
            drawingId = getIntent().getExtras().getString("drawing_id");
            coachInfo = (CoachHistoryInfo) getIntent().getExtras().getSerializable("coach_info");
        }
        audioUrl = UrlUtils2.getFullUrl(audioUrl);
        if (TextUtils.isEmpty(drawingId)) {
            ToastHelper.showToastText("辅导数据有误");
            return;
        }
        // Registration happens only after the drawing id check passes, so token events reach this
        // screen only when a replay view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        GootsLog.logErrorMessage("drawing_id is " + drawingId);
        // The view is given this activity as its PlayerControl, and it receives the seek listener
        // below.
        replayView = new ReplayView(this, findViewById(R.id.fl_container), drawingId, this);
        if(null != coachInfo &&  !TextUtils.isEmpty(coachInfo.getSubject())){
            replayView.setTitle("一对一辅导"+" - "+coachInfo.getSubject());
        }else{
            replayView.setTitle("一对一辅导");
        }
        // Controls are shown when the record has a replay video URL, or an audio URL together with
        // the coach_info extra. Otherwise the method returns before the player is created, and
        // PlayerControl calls do nothing because mediaPlayer stays null.
        if (coachInfo != null && coachInfo.getReplay_file() != null && coachInfo.getReplay_file().size() > 0  && coachInfo.getReplay_file().get(0) != null && !TextUtils.isEmpty(coachInfo.getReplay_file().get(0).getUrl()))  {
            ReplyVideoFileBean replyVideoFileBean = coachInfo.getReplay_file().get(0);
            replayView.showReplayControls();
        } else {
            if (TextUtils.isEmpty(audioUrl)) {
                replayView.showEmptyReplay();
                return;
            } else {
                CoachHistoryInfo coachHistoryInfo = (CoachHistoryInfo) getIntent().getSerializableExtra("coach_info");
                if(null == coachHistoryInfo){
                    replayView.showEmptyReplay();
                    return;
                }
                replayView.showReplayControls();
            }
        }
        // Set-up order: screen keeper, chat messages, seek listener, cached-file lookup, then the
        // player.
        initScreenKeeper();
        fetchChatMessages();
        replayView.setSeekListener(seekListener);
        updateLocalPath();

        initMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the screen keeper, view and player. It also clears the handler and
        // sets it to null, so the callbacks that null-check messageHandler, such as the seek
        // listener and onPlaybackStopped, stop acting afterwards.
        super.onDestroy();
        if(null != screenKeeper){
            screenKeeper.release();
            screenKeeper = null;
        }
        if (replayView != null) {
            replayView.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(null !=messageHandler){
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        releaseTimers();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing player, keeping the view's state and loops in line. Progress is
        // reported either way, which does nothing before the first playback.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            replayView.setPlayState(BaseReplayView.STATE_PAUSED);
            removeProgressMessages();
        }
        reportStudyProgress();

        if (screenKeeper != null) {
            // Acquired again in onResume.
            screenKeeper.suspend();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenKeeper != null) {
            screenKeeper.acquire();
        }
        if (replayView != null) {
            replayView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenEvent event){
        if (!ExpiredLoginDialog.getDialog().isShowing()) {
            DialogUtils.showDialog(ExpiredLoginDialog.getDialog());
        }
    }

    /**
     * Cancels both the Timer and its task; startProgressTimer calls this first, so at most one
     * progress timer runs.
     */
    protected void releaseTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    protected void startProgressTimer() {
        releaseTimers();
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        // Starts immediately and repeats every 500 ms on the Timer's own thread, which is why the
        // task posts its work to the UI thread.
        progressTimer.schedule(progressTask, 0, 500);
    }

    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (replayView != null && mediaPlayer != null) {
                        replayView.updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                }
            });
        }
    }

    /**
     * Dragging pauses only the progress bar's timer; the drawing poll and the player keep going
     * until the thumb is released.
     */
    private BaseReplayView.SeekListener seekListener = new BaseReplayView.SeekListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Without this, the timer would keep moving the thumb back to the player position
            // while the user drags.
            if(null != progressTimer){
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        // Brings the board to the released position before seeking the player. A forward drag
        // draws only the actions between previousProgress and the new position. A backward drag
        // clears the board and redraws everything from 0. For example, with previousProgress
        // 60000, releasing at 20000 redraws actions timed 0 to 20000, while releasing at 90000
        // adds only those timed 60000 to 90000.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(null == messageHandler){
                return;
            }
            removeProgressMessages();
            // 如果当前进度大于之前的进度，那么就叠加进度
            if (seekBar.getProgress() > previousProgress) {
                currentProgress = seekBar.getProgress();
                dispatchActions(previousProgress, currentProgress,true);
            } else {
                // 如果当前进度小于之前的进度，那么就清空白板
                replayView.clearBoard();
                previousProgress = 0;
                replayIndex = 0;
                currentProgress = seekBar.getProgress();
                dispatchActions(previousProgress, currentProgress,true);
            }
            previousProgress = currentProgress;
            mediaPlayer.seekTo(seekBar.getProgress());
            // Message 20 restarts polling and the timer after 500 ms. The 21 queued here and the
            // one queued by 20 collapse into one, because the 21 handler removes pending copies.
            messageHandler.sendEmptyMessageDelayed(20,500);
            reportStudyProgress();
            if(null !=messageHandler){
                messageHandler.sendEmptyMessageDelayed(21, 30*1000);
            }
        }
    };
    /**
     * Set on the first playback start and never cleared; it keeps progress reports from being sent
     * before anything has played.
     */
    private boolean isStarted = false;

    /**
     * Scans forward from replayIndex and collects the actions timed at or after previousProgress
     * up to currentProgress, then hands the batch to the view. For example, with actions at 100,
     * 400 and 900, index 0, previous 0 and current 500, it collects the first two, stops at 900
     * and sets replayIndex to 2.
     */
    private void dispatchActions(int previousProgress, int currentProgress,boolean seeking) {
        if (replayActions.isEmpty()){
            return;
        }
        if (!(replayIndex < replayActions.size())){
            return;
        }
        List<ReplayAction> currentActions = new ArrayList<>();
        for (int i = replayIndex; i < replayActions.size(); i++) {
            ReplayAction action = replayActions.get(i);
            if(action == null){
                continue;
            }
            // The first action still in the future ends the scan, and the view switches to the
            // page of the last collected action. If the list runs out instead, no page switch
            // happens.
            if (currentProgress < action.getTime()) {
                try {
                    if(currentActions.size()>0 && currentActions.get(currentActions.size() - 1)!=null)
                        replayView.switchPage(currentActions.get(currentActions.size() - 1).getPage_id());
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            } else if (action.getTime() >= previousProgress) {
                // While seeking, undo and page-clear actions are applied to the batch itself, so
                // only the net result is drawn. An undo removes the last collected action only
                // when at least two are collected.
                if (seeking && TextUtils.equals(action.getAction(), "revert_paint")) {
                    if (currentActions.size() > 1) {
                        currentActions.remove(currentActions.size() - 1);
                    }
                } else if (seeking && TextUtils.equals(action.getAction(), "clean_page")) {
                    try {
                        if(currentActions.size()>0){
                            // Removes collected actions from the end for as long as they are on
                            // the cleared page, stopping at the first one from another page.
                            for (int j = currentActions.size()-1; j>=0; j--) {
                                if (currentActions.get(j).getPage_id() == action.getPage_id()) {
                                    currentActions.remove(j);
                                }else
                                    break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    currentActions.add(action);
                }
                // replayIndex moves past the last action consumed, so the next call does not
                // draw it a second time.
                replayIndex = i + 1;
            }
        }

        if (replayView != null) {
            replayView.drawActions(currentActions, seeking);
        }
    }

    /**
     * Works as a play/pause toggle. A playing player is paused; a paused one resumes from
     * localPath and restarts the poll and the report loop. Otherwise this is the first play: the
     * source is resolved and checked, and actions are loaded before the player starts.
     */
    @Override
    public void resume() {
        if(mediaPlayer != null && replayView != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                replayView.setPlayState(BaseReplayView.STATE_PAUSED);
                removeProgressMessages();
                reportStudyProgress();
            } else if (mediaPlayer.isPaused()) {
                mediaPlayer.resume(localPath);
                replayView.setPlayState(BaseReplayView.STATE_PLAYING);
                messageHandler.sendEmptyMessage(19);
                messageHandler.sendEmptyMessageDelayed(21, 30*1000);
            }else{
                updateLocalPath();
                if(TextUtils.isEmpty(localPath)){
                    //本地没有文件
                    if(TextUtils.isEmpty(audioUrl)){
                        ToastHelper.showToastText("该辅导无音频回放");
                        return;
                    }else{
                        // No cached file exists, so the remote audio URL is streamed instead.
                        localPath = audioUrl;
                    }
                }
                String savePath = localPath;
                GootsLog.logErrorMessage("savePath is " + savePath);
                // 网络播放，需要检查网络
                if (!TextUtils.isEmpty(savePath) && savePath.startsWith("http")) {
                    if (!NetworkUtils2.isNetworkAvailable(this)) {
                        ToastHelper.showToastRes(R.string.no_net);
                        return;
                    }
                    // 提示移动网络流量播放
                    if (!NetworkUtils2.isWifi(this)) {
                        // On a non-Wi-Fi connection, loading starts only when the user confirms;
                        // any other choice leaves the player idle.
                        DialogUtils.showTwoButtonDialog(this, getResources().getString(R.string.mobile_play), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.confirm) {
                                    replayView.setPlayState(BaseReplayView.STATE_LOADING);
                                    loadLocalReplayActions();
                                }
                            }
                        });
                        return;
                    }
                }
                replayView.setPlayState(BaseReplayView.STATE_LOADING);
                loadLocalReplayActions();
            }
        }
    }

    @Override
    public void hangUp() {
        updateLocalPath();
        initMediaPlayer();
    }

    /**
     * Does nothing while localPath is null. Once the player is prepared, playback continues in
     * onPlaybackStarted.
     */
    private void loadPlayerSource() {
        if (mediaPlayer !=null&&localPath!=null) {
            mediaPlayer.play(localPath, false);
        }
    }

    @Override
    public void start() {
        if (coachInfo != null && coachInfo.getReplay_file() != null && coachInfo.getReplay_file().size() > 0  && coachInfo.getReplay_file().get(0) != null && !TextUtils.isEmpty(coachInfo.getReplay_file().get(0).getUrl()))  {
            ReplyVideoFileBean replyVideoFileBean = coachInfo.getReplay_file().get(0);
            cacheLessonForOffline("",
                    replyVideoFileBean.getUrl());
        } else {
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            } else {
                CoachHistoryInfo coachHistoryInfo = (CoachHistoryInfo) getIntent().getSerializableExtra("coach_info");
                if(null == coachHistoryInfo){
                    return;
                }
                cacheLessonForOffline("",
                        audioUrl);
            }
        }
    }

    @Override
    public void onPlaybackStarted() {
        replayView.setPlayState(BaseReplayView.STATE_PLAYING);
        replayView.setDuration(mediaPlayer.getDuration());
        isStarted = true;
        messageHandler.sendEmptyMessage(19);
        messageHandler.sendEmptyMessageDelayed(21, 30*1000);
        if(mediaPlayer !=null){
            mediaPlayer.seekTo(0);
        }
        startProgressTimer();
        replayView.clearBoard();
        previousProgress = 0;
        currentProgress = 0;
        replayIndex = 0;
    }

    @Override
    public void onPlaybackStopped() {
        if (messageHandler != null && replayView != null) {
            reportStudyProgress();
            replayView.setPlayState(BaseReplayView.STATE_COMPLETED);
            removeProgressMessages();
            releaseTimers();
        }
    }

    /**
     * Sends the coaching id with the view's progress value, not the player position.
     */
    private void reportStudyProgress() {
        if(!isStarted){
            return;
        }
        LogReporter.reportConferenceWatch(coachInfo.getId(), replayView.getProgress());
    }

    @Override
    public void onPlaybackError() {
        replayView.setPlayState(BaseReplayView.STATE_ERROR);
        removeProgressMessages();
        releaseTimers();
    }

    @Override
    public void pause() {
        if(mediaPlayer != null && replayView != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                replayView.setPlayState(BaseReplayView.STATE_PAUSED);
                removeProgressMessages();
                reportStudyProgress();
            }else
                resume();
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Created at most once. It is acquired in onResume, suspended in onPause and released in
     * onDestroy; it stays null when onCreate returns early, and those calls are then skipped.
     */
    protected void initScreenKeeper() {
        if (screenKeeper == null) {
            screenKeeper = new ScreenKeeper(this);
        }
    }
    private ScreenKeeper screenKeeper;
}
