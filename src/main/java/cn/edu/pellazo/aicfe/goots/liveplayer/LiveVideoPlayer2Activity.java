/*
 * Hosts a full-screen live lesson. It reads a LessonInfo from the launching Intent and checks that
 * it has a teacher user id and a video URL. It then registers its listeners and hands the view
 * tree to a LiveManager that drives the live. While running, it sends NIM online-status changes,
 * incoming messages, teacher event changes, phone-call state, connectivity broadcasts and EventBus
 * token events to the LiveManager or to dialogs. observeLiveEvents(true) in onCreate and
 * observeLiveEvents(false) in onDestroy pair the subscriptions, while onStop pauses and leaves the
 * live and onResume resumes it.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.coach.ScreenKeeper;
import cn.edu.pellazo.aicfe.goots.observer.PhoneCallStateObserver;
import cn.edu.pellazo.aicfe.goots.ui.login.ExpiredLoginDialog;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LiveManager.ExitListener so the manager can close this screen through exitPortrait.
 */
public class LiveVideoPlayer2Activity extends AppCompatActivity implements LiveManager.ExitListener {

    /**
     * Lets the anonymous observers reach the activity as a Context without qualifying this.
     */
    private final Context context = this;
    /**
     * Created in onCreate, acquired in onResume, suspended in onPause and released and nulled in
     * onDestroy.
     */
    private ScreenKeeper screenKeeper;
    /**
     * Null until onCreate passes every lesson check, so the lifecycle callbacks test it before
     * use.
     */
    private LiveManager liveManager;
    private LessonInfo lessonInfo;

    /**
     * Built on the first observeLiveEvents call and then reused, so the unsubscribe in onDestroy
     * sends the same request object that was subscribed.
     */
    private EventSubscribeRequest eventRequest;

    /**
     * Passes the lesson as the "lesson" extra, which onCreate reads back with getSerializable and
     * casts to LessonInfo.
     */
    public static void launch(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent();
        intent.setClass(context, LiveVideoPlayer2Activity.class);
        intent.putExtra("lesson", lessonInfo);
        context.startActivity(intent);
    }

    /**
     * 监听在线状态，无法自动登录时离开直播
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            // Only a status the SDK will not log back in from by itself leaves the live and opens
            // the kicked-out splash screen; other status codes are ignored.
            if (code.wontAutoLogin()) {
                if (liveManager != null){
                    GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onlineState", "onEvent manager.leaveLive");
                    liveManager.leaveLive();
                }
                SplashActivity.launchKickedOut(LiveVideoPlayer2Activity.this, true);
            }
        }
    };

    /**
     * 注册监听
     * @param register ：true，注册；false，注销
     */
    private void observeLiveEvents(boolean register){
        // The same flag both registers and unregisters every source, so calls must come in pairs:
        // true once from onCreate and false once from onDestroy.
        if(register){
            EventBus.getDefault().register(this);
        }else {
            EventBus.getDefault().unregister(this);
        }

        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus
                (onlineStatusObserver, register);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(chatMessageObserver, register);

        PhoneCallStateObserver.getInstance().observeAutoHangUp(autoHangUpObserver, register);

        NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(eventChangedObserver, register);
        if (eventRequest == null){

            eventRequest = new EventSubscribeRequest();
            // The expiry is 24 * 60 * 60 = 86400, event type 1 is the same type
            // eventChangedObserver filters on, and the only publisher added is the lesson
            // teacher's user id, so the list stays empty without one.
            eventRequest.setExpiry(24 * 60 * 60);
            eventRequest.setEventType(1);
            eventRequest.setSyncCurrentValue(true);
            List<String> publishers = new ArrayList<>();
            if (lessonInfo != null && lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id()))
                publishers.add(lessonInfo.getTeacherbrief().getUser_id());
            eventRequest.setPublishers(publishers);
            GootsLog.logErrorMessage("eventSubscribeRequest success:" + JsonUtils2.toJson(eventRequest));
        }

        // Subscribe results are only logged, so a failed subscription does not stop the live.
        if (register){
            NIMClient.getService(EventSubscribeService.class).subscribeEvent(eventRequest)
                    .setCallback(new RequestCallback<List<String>>() {
                        @Override
                        public void onSuccess(List<String> param) {
                            GootsLog.logErrorMessage("eventSubscribeRequest success:" + JsonUtils2.toJson(param));
                        }

                        @Override
                        public void onFailed(int code) {
                            GootsLog.logErrorMessage("eventSubscribeRequest failed:" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            exception.printStackTrace();
                        }
                    });
        }else {
            // Unsubscribes with the request object built on the first call.
            NIMClient.getService(EventSubscribeService.class).unSubscribeEvent(eventRequest);
        }


    }

    /**
     * 接收群聊消息
     */
    Observer<List<IMMessage>> chatMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            GootsLog.logErrorMessage("LiveVideoPlayer2Activity 接收群聊消息");
            // Each received batch goes to the LiveManager as it is.
            liveManager.onChatMessages(messages);
        }
    };

    /**
     * 接听本地电话时，离开直播
     */
    Observer<Integer> autoHangUpObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer state) {
            GootsLog.logErrorMessage("接听电话，挂断网络电话");
            // Any reported local phone-call state leaves the live, because the Integer state is
            // not inspected.
            if (liveManager != null){
                GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "autoHangUpForLocalPhoneObserver", "onEvent manager.leaveLive");
                liveManager.leaveLive();
            }

        }

    };

    Observer<List<Event>> eventChangedObserver = new Observer<List<Event>>() {
        @Override
        public void onEvent(List<Event> events) {
            GootsLog.logErrorMessage("eventSubscribeObserver:" + JsonUtils2.toJson(events));
            // An event of type 1, published by the lesson's teacher, with value 0x3 shows the
            // live_teacher_error_leave dialog centred for 5000, and break stops the loop so one
            // batch shows it at most once.
            for (Event event : events) {
                if (event.getEventType() == 1) {
                    if (TextUtils.equals(event.getPublisherAccount(), lessonInfo.getTeacherbrief().getUser_id())){
                        if (event.getEventValue() == 0x3){
                            ToastHelper.showDialog(context, Gravity.CENTER, R.string.live_teacher_error_leave, 5000);
                            break;
                        }

                    }
                }

            }
        }
    };

    private BroadcastReceiver  networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION broadcasts are handled, and each one tells both the user
            // and the LiveManager whether a network is now available.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (! NetworkUtils2.isNetworkAvailable(context)) {
                    ToastHelper.showToastText(getApplicationContext(), "网络中断");
                    liveManager.setNetworkAvailable(false);
                } else {
                    ToastHelper.showToastText(getApplicationContext(), "网络已连接");
                    liveManager.setNetworkAvailable(true);
                }
            }
        }
    };

    /**
     * Finishes the activity and requests portrait orientation; LiveManager calls it on exit, and
     * onCreate calls it when a lesson check fails.
     */
    @Override
    public void exitPortrait() {
        finish();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // While a manager exists, back hangs up the live through it instead of closing, and only
        // without one does the default back behaviour run.
        if (liveManager != null) {
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onBackPressed", "manager.hangupLive");
            liveManager.hangUp();
        } else {
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onBackPressed", "super.onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_player2);

        Window window = getWindow();
        // Keeps the screen on and goes full screen for the whole live.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        screenKeeper = new ScreenKeeper(this);

        View rootView = findViewById(R.id.root_view);

        // Without extras lessonInfo stays null, and the first check below exits.
        if (getIntent().getExtras() != null) {
            lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
        }

        // Three checks run in order: lesson present, teacher with a non-empty user id, and a
        // non-empty getLessonvedio_url. The first failure shows its message, calls exitPortrait
        // and returns before any receiver, observer or manager is set up.
        if (lessonInfo == null) {
            ToastHelper.showToastText("课程信息为空，进入课程失败");
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onCreate", "lessonInfo == null uiExit");
            exitPortrait();
            return;
        }

        if (lessonInfo.getTeacherbrief() == null || TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id())){
            ToastHelper.showToastRes(R.string.join_live_error);
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onCreate", "lessonInfo.getTeacherbrief() == null || TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id())" + " uiExit");
            exitPortrait();
            return;
        }

        if (TextUtils.isEmpty(lessonInfo.getLessonvedio_url())) {
            ToastHelper.showToastRes(R.string.play_error);
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onCreate", "TextUtils.isEmpty(lessonInfo.getLessonvedio_url()) uiExit");
            exitPortrait();
            return;
        }


        // The receiver and observers are set up only after every check passes, and onDestroy
        // undoes them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        observeLiveEvents(true);

        // The manager gets the root view, this activity, the lesson, and this activity again as
        // its ExitListener, and then starts.
        liveManager = new LiveManager(rootView, this, lessonInfo, this);

        liveManager.start();

    }

    @Override
    protected void onDestroy() {
        if (screenKeeper != null) {
            screenKeeper.release();
            screenKeeper = null;
        }
        // Undoes each subscription made by observeLiveEvents(true) before the manager is
        // destroyed.
        observeLiveEvents(false);

        if (liveManager != null) {
            liveManager.destroy();
        }
        // unregisterReceiver throws for a receiver that was never registered, as after an early
        // return in onCreate; the empty catch absorbs that, and nulling the field stops a second
        // unregister.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }
        catch(Exception e){   }
        // Closes any dialog ToastHelper still shows, such as the teacher-leave dialog.
        ToastHelper.dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suspended here and acquired again in onResume.
        if (screenKeeper != null) {
            screenKeeper.suspend();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenKeeper != null) {
            screenKeeper.acquire();
        }
        // Resumes the manager each time the activity returns to the foreground, including after
        // onStop has left the live.
        if (liveManager != null) {
            liveManager.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GootsLog.logErrorMessage("onStop");
        // Every stop pauses the player and then leaves the live, so returning depends on the
        // resume call in onResume.
        if (liveManager != null){
            liveManager.pause();
            GootsLog.logErrorWithLocation("LiveVideoPlayer2Activity", "onStop", "manager.leaveLive");
            liveManager.leaveLive();
        }

    }

    /**
     * Runs on the main thread and shows the shared expired-login dialog only if it is not already
     * showing, so repeated TokenEvents open it once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenEvent event) {
        if (!ExpiredLoginDialog.getDialog().isShowing()){
            DialogUtils.showDialog(ExpiredLoginDialog.getDialog());
        }
    }
}
