/*
 * Plays a recorded lesson video full-screen as if it were live, seeking to the point that
 * wall-clock time has reached since the lesson's scheduled start. onCreate checks the LessonInfo
 * passed in the "lesson" extra, sets the video URI, shows a loading dialog, and registers the
 * network receiver and the event, online-status and phone-call observers. It then calls init(),
 * which reports entry, sets conference status 3 and binds the player listeners. The shared handler
 * drives the timed steps: hiding the controls, closing the loading dialog, and the two-stage exit.
 * The exit dialog, back button, video completion, a login that will not recover on its own and an
 * incoming phone call all end in leaveLive().
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.helper.LiveSessionHelper;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.LessonApi;
import cn.edu.pellazo.aicfe.goots.observer.PhoneCallStateObserver;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.login.ExpiredLoginDialog;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.UserManager;
import cn.edu.pellazo.aicfe.goots.utils.DeviceInfo;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveVideoPlayerRecordedActivity extends AppCompatActivity {
    private CourseVideoView videoView;
    private RelativeLayout topLayout, bottomLayout;
    private TextView errorText, nameText;
    private TextView exitText;
    private Chronometer durationTimer;
    private LiveSessionHelper sessionHelper;
    private Context context;
    private LoadingDialog loadingDialog;
    private Dialog holidayDialog;
    /**
     * Time of the last accepted leaveLive() call in epoch milliseconds; calls within 3000 ms of it
     * are ignored, and the initial 0 lets the first call through.
     */
    private long lastLeaveTime = 0L;
    /**
     * Set in init() when the page opens; leaveLive() uses it to store the seconds spent, and skips
     * that step while it is still 0.
     */
    private long startTime = 0L;

    private LessonInfo lessonInfo;
    /**
     * Starts false and is set to true only by the checkLessonScored() response; it picks the exit
     * and end-of-lesson dialog texts and decides whether message 24 opens the evaluation page.
     */
    private boolean lessonScored = false;
    /**
     * Last time message 24 opened the evaluation page; another opening within 3000 ms of it is
     * skipped.
     */
    private long lastEvaluateTime = 0L;
    /**
     * Created on the first network loss and reused afterwards; dismissed when the network returns.
     */
    private Dialog reconnectDialog;

    /**
     * Routes the player's prepared, error and completion callbacks and single taps to this
     * activity's methods; called at the end of init(), after onCreate has already set the video
     * URI.
     */
    private void bindPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onVideoError(mp, what, extra);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompletion(mp);
            }
        });
        videoView.setTapListener(e -> onVideoTap(e));
    }

    /**
     * Must run before anything touches the views; onCreate calls it right after setContentView,
     * and showErrorAndFinish relies on errorText being found.
     */
    private void findViews() {
        videoView = findViewById(R.id.video_view);

        topLayout = findViewById(R.id.rl_top);
        bottomLayout = findViewById(R.id.rl_bottom);
        exitText = findViewById(R.id.tv_close);
        durationTimer = findViewById(R.id.tv_duration);
        nameText = findViewById(R.id.tv_name);

        errorText = findViewById(R.id.tv_error);
    }

    /**
     * Sends the current user's id and the given conference status without waiting; both outcomes
     * are ignored and nothing is retried. init() sends 3 and leaveLive() sends 1.
     */
    private void updateConferenceStatus(int conferenceStatus) {
        Map<String, String> map = new HashMap<>();
        map.put("student_id", "" + AppPreferences.getInstance().getUserId());
        map.put("conference_status", "" + conferenceStatus);

        ApiClient.create(LessonApi.class)
                .updateConferenceStatus(map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    // 加入课堂失败时上传反馈
    private void uploadJoinFailure() {
        // Feedback fields are added to the map returned for the stored login parameters.
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("module", "34");
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        // Platform is one semicolon-joined string: "Android", OS version, device model and app
        // version name.
        params.put("platform", "Android" +
                ";" + DeviceInfo.getOsVersion() +
                ";" + DeviceInfo.getModel() +
                ";" + AppUtil.getVersionName(MyApplication.appContext)
        );

        params.put("description", "加入互动课堂失败");

        LogUtils.e("uploadFeedbacks", "uploadFeedbacks: " + JsonUtils2.toJson(params));

        // The upload's result is ignored either way.
        ApiClient.create(LessonApi.class)
                .uploadFeedback(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                    }
                });
    }

    /**
     * Reacts only to connectivity-change broadcasts; each one shows a toast and passes the new
     * state to onNetworkChanged(). Registered in onCreate, then unregistered and set to null in
     * onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context receiverContext, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                boolean connected = NetworkUtils2.isNetworkAvailable(receiverContext);
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "网络中断");
                    LiveVideoPlayerRecordedActivity.this.onNetworkChanged(false);
                } else {
                    ToastUtils.show(getApplicationContext(), "网络已连接");
                    LiveVideoPlayerRecordedActivity.this.onNetworkChanged(true);
                }
            }
        }
    };

    /**
     * Handler created with the activity, keyed by msg.what: 17 hides the controls, 18 closes the
     * loading dialog, 22 starts leaving and 24 finishes the page.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17: // 5秒不操作隐藏底栏
                    setControlsVisible(false);
                    break;
                case 18: // 加载超时，关闭加载框
                    dismissLoading();
                    break;
                case 22: // 退出课程
                    LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "handleMessage ", "MESSAGE_LEAVE_LIVE leaveLive");
                    leaveLive();
                    break;
                // Posted 1000 ms after leaveLive(). It opens the evaluation page only when
                // lessonScored is true and no evaluation page was opened in the last 3000 ms, and
                // it finishes the page in every case.
                case 24:
                    if (lessonScored && System.currentTimeMillis() - lastEvaluateTime > 3000) {
                        lastEvaluateTime = System.currentTimeMillis();
                        EvaluateWebActivity.startLessonEvaluate(context, lessonInfo);
                    }
                    LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "handleMessage ", "MSG_LEAVE_LIVE exit.uiExit");
                    finishPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a status that will not log back in by itself leaves the lesson and sends the user to
     * the splash screen marked as kicked out; other status changes are ignored.
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (statusCode.wontAutoLogin()) { // 需要重新登陆的错误
                LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "onlineState", "onEvent manager.leaveLive");
                leaveLive();
                SplashActivity.launchKickedOut(LiveVideoPlayerRecordedActivity.this, true);
            }
        }
    };
    /**
     * Every auto-hang-up notification leaves the lesson, whatever its type value.
     */
    Observer<Integer> phoneCallObserver = new Observer<Integer>() {
        public void onEvent(Integer type) {
            LogUtils.d("接听电话，挂断网络电话");
            LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "autoHangUpForLocalPhoneObserver", "onEvent manager.leaveLive");
            leaveLive();
        }
    };

    /**
     * Queries the lesson's score state once, from init(). lessonScored becomes true when a
     * successful response has is_scored other than 1. It stays false on failure, an error status
     * or an empty body.
     */
    private void checkLessonScored() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonInfo.getId() + "");
        ApiClient.create(LessonApi.class)
                .getLessonScore(params)
                .enqueue(new Callback<LessonScoreBean>() {
                    @Override
                    public void onResponse(Call<LessonScoreBean> call, Response<LessonScoreBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            LessonScoreBean result = response.body();
                            if (result.getIs_scored() != 1) {
                                lessonScored = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LessonScoreBean> call, Throwable t) {
                    }
                });
    }

    /**
     * Resolves the string resource, then takes the same toast, error-text and finish path as
     * showErrorAndFinish.
     */
    private void showJoinError(int messageRes) {
        showErrorAndFinish(context.getString(messageRes));
    }

    /**
     * Asks for portrait orientation as the page closes.
     */
    private void finishPage() {
        finish();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows the message both as a toast and in errorText before finishing. onCreate's validation
     * failures end here.
     */
    private void showErrorAndFinish(String message) {
        ToastUtils.show(message);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "joinLessonError", "msg:" + message);
        finishPage();
    }

    /**
     * Built on the first exit request and reused; later requests only replace its text and show it
     * again.
     */
    private Dialog joinLeaveDialog;

    /**
     * The text follows lessonScored at call time. While it is false, the dialog only asks for
     * confirmation; when true, it adds that exiting requires an evaluation that cannot be changed.
     * After the first call, the text is updated through the view with id R.id.content, and that
     * step is skipped if the view is absent.
     */
    private void showExitDialog() {
        String content;
        if (!lessonScored) {
            content = " 确认退出课程吗？";
        } else {
            content = " 确认退出课程吗？如果确认退出需要对课程进行评价，评价一旦生成则不可更改。";
        }
        if (joinLeaveDialog == null) {
            joinLeaveDialog = DialogUtils.showTwoButtonDialog(context, content, this::onHangupConfirm);
        } else {
            TextView contentView = joinLeaveDialog.findViewById(R.id.content);
            if (contentView != null) {
                contentView.setText(content);
            }
            joinLeaveDialog.show();
        }
    }

    /**
     * Only the confirm button leaves the lesson; any other button of the two-button dialog does
     * nothing here.
     */
    private void onHangupConfirm(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "hangupLive onClick", "leaveLive");
            leaveLive();
        }
    }

    private void onExitClick(View v) {
        showExitDialog();
    }

    /**
     * Once the player is ready, the loading dialog and controls are hidden and playback starts at
     * the live offset computed by startPlayback().
     */
    private void onVideoPrepared(MediaPlayer mp) {
        dismissLoading();
        setControlsVisible(false);
        startPlayback();
    }

    /**
     * Returning true reports the error as handled to the player. The error text stays
     * visible.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        errorText.setVisibility(View.VISIBLE);
        dismissLoading();
        return true;
    }

    /**
     * Runs last in onCreate, only after lessonInfo passed validation, so lessonInfo is non-null
     * here. The enter report and score query run in parallel, so lessonScored may still be false
     * when a dialog first appears.
     */
    private void init() {
        exitText.setText(R.string.exit_live);
        exitText.setOnClickListener(this::onExitClick);

        Toast.makeText(context, R.string.wear_headset_coach_recorded, Toast.LENGTH_LONG).show();
        startTime = System.currentTimeMillis();
        checkLessonScored();
        reportLessonEnter();
        // Conference status 3 is stored locally and sent to the server together.
        UserManager.getInstance().setConferenceStatus(3);
        updateConferenceStatus(3);

        if (!TextUtils.isEmpty(lessonInfo.getName())) {
            nameText.setText(lessonInfo.getName());
        }
        bindPlayerListeners();
    }

    /**
     * Reaching the end of the video is treated as the lesson ending: the end dialog is shown, and
     * 1500 ms later message 22 leaves the lesson.
     */
    private void onVideoCompletion(MediaPlayer mp) {
        dismissLoading();

        showLessonEndedDialog();
    }

    private void onLeaveCleanup() {
    }

    private void onStopCleanup() {
    }

    /**
     * Toggles both bars according to the bottom bar's visibility alone; showing them also restarts
     * the 5-second hide timer.
     */
    private void onVideoTap(MotionEvent e) {
        LogUtils.e("LiveVideoPlayerRecordedActivity", " onSingleTap:" + bottomLayout.getVisibility());
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
        }
    }

    /**
     * Tells the server the user joined. A failed call, an error status, an empty body or a nonzero
     * code each trigger uploadJoinFailure().
     */
    private void reportLessonEnter() {
        if (lessonInfo == null) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonInfo.getId() + "");
        ApiClient.create(LessonApi.class).joinLesson(params).
                enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                            return;
                        }
                        uploadJoinFailure();
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        uploadJoinFailure();
                    }
                });
    }

    /**
     * Clears every pending handler message first, including the 22 queued by
     * showLessonEndedDialog(), so the timer does not start a second leave.
     */
    private void onHolidayConfirm(View view) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "showTipDialog onClick", "onLeave");
        holidayDialog.dismiss();
        leaveLive();
    }

    /**
     * On reconnection this only closes the reconnect dialog if it is showing. On loss it builds
     * the dialog once and shows it; the dialog's button finishes the page directly rather than
     * through leaveLive().
     */
    private void onNetworkChanged(boolean connected) {
        if (connected) {
            if ((reconnectDialog != null) && (reconnectDialog.isShowing())) {
                reconnectDialog.dismiss();
            }
            return;
        }
        if (reconnectDialog == null) {
            reconnectDialog = DialogUtils.showOneButtonDialogWithText(context,
                    "您的网络异常，正在重连，请稍后...", "现在就退出课堂",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "netConnectedStatus ", "net error exit.uiExit");
                            finishPage();
                        }
                    });
        }
        reconnectDialog.show();
    }

    /**
     * Registers or unregisters, by the same flag, the EventBus subscriber, the online-status
     * observer and the phone-call observer; onCreate passes true and onDestroy false.
     */
    private void registerListeners(boolean register) {
        if (register) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
        PhoneCallStateObserver.getInstance().observeAutoHangUp(phoneCallObserver, register);
    }

    /**
     * Any pending hide (17) is cancelled first, so at most one is queued. Showing then queues a
     * new one for 5000 ms, and hiding queues none. For example, bars shown at 0 s hide at 5 s
     * unless shown again.
     */
    private void setControlsVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        topLayout.setVisibility(visibility);
        bottomLayout.setVisibility(visibility);

        if (handler != null && handler.hasMessages(17)) {
            handler.removeMessages(17);
        }
        if (show) {
            handler.sendEmptyMessageDelayed(17, 5 * 1000L);
        }
    }

    /**
     * The text is chosen only when the dialog is first created, so a reopened dialog keeps its
     * first text. Message 22 is queued on every call, so leaveLive() runs 1500 ms later unless the
     * OK button clears the queue first.
     */
    private void showLessonEndedDialog() {
        if (holidayDialog == null) {
            String content = "直播课已结束";
            if (lessonScored == false) {
            } else {
                content = "直播课已结束，请及时评价";
            }
            holidayDialog = DialogUtils.showOneButtonDialogWithText(context, content, context.getResources().getString(R.string.service_holiday_ok), this::onHolidayConfirm);
        } else {
            holidayDialog.show();
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(22, 1500);
        }
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden. It is called
     * from the prepared, error and completion paths and by the 5-second timeout.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Back does not close the page directly; it opens the same confirm dialog as the exit button.
     */
    @Override
    public void onBackPressed() {
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "onBackPressed", "hangupLive");
        showExitDialog();
    }

    /**
     * Passes the lesson under the "lesson" extra, which onCreate reads back with getSerializable,
     * so LessonInfo has to be Serializable.
     */
    public static void start(Context context, LessonInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, LiveVideoPlayerRecordedActivity.class);
        intent.putExtra("lesson", info);
        context.startActivity(intent);
    }

    /**
     * Validation order matters. A missing lesson, a missing teacher user id or an empty video URL
     * each finish the page before any receiver, observer or handler timer is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_player_recorded);
        context = this;

        // 设置屏幕常亮; 全屏
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViews();
        sessionHelper = new LiveSessionHelper(this);
        // The extra is read only when the intent carries extras; otherwise lessonInfo stays null
        // and the next check ends the page.
        if (getIntent().getExtras() != null)
            lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
        // 判断传入的lesson 是否合法
        if (lessonInfo == null) {
            showErrorAndFinish("课程信息为空，进入课程失败");
            return;
        }
        if (lessonInfo.getTeacherbrief() == null || TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id())) {
            showJoinError(R.string.join_live_error);
            return;
        }
        if (TextUtils.isEmpty(lessonInfo.getLessonvedio_url())) {
            showJoinError(R.string.play_error);
            return;
        }

        videoView.setVideoURI(Uri.parse(lessonInfo.getLessonvedio_url()));
        showLoading();

        // 5秒后关闭加载框
        if (handler != null && !handler.hasMessages(18)) {
            handler.sendEmptyMessageDelayed(18, 5000L);
        }


        // The connectivity broadcast is registered by its action string, the same string the
        // receiver checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
        registerListeners(true);

        init();
    }

    /**
     * Releases the session helper, unregisters the listeners, and removes pending 22, 17 and 18
     * before dropping the handler so those timers do not fire afterwards. Then it stops playback
     * and releases the reconnect dialog and network receiver.
     */
    @Override
    protected void onDestroy() {
        if (sessionHelper != null) {
            sessionHelper.release();
            sessionHelper = null;
        }
        registerListeners(false);
        handler.removeMessages(22);
        handler.removeMessages(17);
        handler.removeMessages(18);
        if (handler != null) {
            handler = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped. The receiver is then nulled so it is not
        // unregistered twice.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
        }
        ToastUtils.cancel();
        super.onDestroy();
    }

    /**
     * Pauses the session helper and the video. onResume restarts at the live offset, so the time
     * spent paused is skipped rather than resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (sessionHelper != null) {
            sessionHelper.pause();
        }
        videoView.pause();
    }

    /**
     * Also runs right after onCreate, so startPlayback() can run before the player is prepared and
     * then again from onVideoPrepared().
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sessionHelper != null) {
            sessionHelper.resume();
        }

        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "onStop", "");
        onStopCleanup();
    }

    /**
     * EventBus delivers this on the main thread. The shared expired-login dialog is shown only if
     * it is not already visible, so repeated events open it once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenEvent tokenEvent) {
        if (!ExpiredLoginDialog.getDialog().isShowing()) {
            DialogUtils.showDialog(ExpiredLoginDialog.getDialog());
        }
    }

    /**
     * A call within 3000 ms of the last accepted one returns at once. Otherwise it sends status 1,
     * saves the whole seconds since startTime under the lesson id, stops the timer, closes the end
     * dialog and pauses the video. It then posts message 24, which finishes the page 1000 ms
     * later.
     */
    public void leaveLive() {
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "leaveLive ", "");
        if (System.currentTimeMillis() - lastLeaveTime > 3000) {
            lastLeaveTime = System.currentTimeMillis();
        } else {
            return;
        }
        UserManager.getInstance().setConferenceStatus(1);
        updateConferenceStatus(1);
        if (startTime != 0L) {
            long duration = System.currentTimeMillis() - startTime;
            // For example, 125,400 ms since startTime is stored as 125.
            AppPreferences.getInstance().saveLimitedInt(lessonInfo.getLesson_id(), (int) (duration / 1000));
        }

        durationTimer.stop();

        onLeaveCleanup();
        if (holidayDialog != null && holidayDialog.isShowing()) {
            holidayDialog.dismiss();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        handler.sendEmptyMessageDelayed(24, 1000);
    }

    // 开始加载旋转等待动画
    public void showLoading() {
        showLoadingMessage("");
    }

    /**
     * Reuses one LoadingDialog; an empty or null message falls back to the default loading text.
     */
    public void showLoadingMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中。。。" : message);
    }

    /**
     * Treats the recording as a live stream: the offset is now minus the lesson's start time, used
     * as both the chronometer base and the seek position. A lesson that started 90,000 ms ago sets
     * the chronometer to 01:30 and seeks the video to 90,000 ms.
     */
    public void startPlayback() {
        long start = TimeUtils.parseToMillis(lessonInfo.getStart_time());
        long duration = System.currentTimeMillis() - start;
        durationTimer.setBase(SystemClock.elapsedRealtime() - duration);
        durationTimer.start();
        videoView.start();
        videoView.seekTo((int) duration);
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "startTime", "startTime:" + start);
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "startTime", "currentTime:" + System.currentTimeMillis());
        LogUtils.logEvent("LiveVideoPlayerRecordedActivity", "startTime", "duration:" + duration);
    }
}
