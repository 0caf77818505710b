/*
 * Runs a one-to-one coaching call. A random UUID is both the drawing id and the RTC channel name,
 * and the student joins that channel under the RTC uid mapped from their own account id. RTC
 * callbacks compare each uid with the teacher's mapped uid to start or end the call in
 * CoachManager, and report disconnects and rejoins as network state. Incoming IM messages, back
 * presses and activity results are passed to CoachManager as well, and the activity closes only
 * when CoachManager's listener reports finish or cancel. onDestroy removes the observer and
 * callback, leaves the channel, and then releases the manager.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.coach.CoachManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一对一连线辅导：在以 drawing id 命名的频道中呼叫老师，老师进入频道后开始辅导，结束后由 CoachManager 转到评价页
 */
public class CoachActivity extends BaseActivity {

    private CoachManager coachManager;
    private String teacherId;
    /**
     * Stays 0 until onJoinChannel reports the joined channel, and is then passed to startCall.
     */
    private long channelId;

    private final NERtcCallbackExTemp rtcCallback = new NERtcCallbackExTemp() {
        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            // Qualified with the outer class because the parameter has the same name.
            CoachActivity.this.channelId = channelId;
        }

        @Override
        public void onUserJoined(long uid) {
            // The call starts when the teacher enters the channel.
            if (uid == NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId)) {
                coachManager.startCall(channelId);
            }
        }

        @Override
        public void onUserLeave(long uid, int reason) {
            if (uid == NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId)) {
                coachManager.endCall();
            }
        }

        @Override
        public void onDisconnect(int reason) {
            // Disconnect and rejoin concern the local connection, so they are reported whatever
            // uid is involved.
            coachManager.updateNetworkState(false);
        }

        @Override
        public void onReJoinChannel(int result, long channelId) {
            coachManager.updateNetworkState(true);
        }
    };

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final Observer<List<IMMessage>> messageObserver = messages -> coachManager.onReceiveMessages(messages);

    /**
     * The params become extras under their own keys: KEY_TEACHER_INFO (teacher JSON), KEY_SUBSCRIBE,
     * KEY_DURATION, KEY_CALL_TYPE and KEY_SOURCE.
     */
    public static void start(Context context, String teacherId, Map<String, Object> params) {
        Intent intent = new Intent(context, CoachActivity.class);
        intent.putExtra("teacher_id", teacherId);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values that are not Serializable are skipped, so their keys never reach the
                // intent. A Boolean is stored as an object but still reads back through
                // getBooleanExtra, as KEY_SUBSCRIBE is read in onCreate.
                if (entry.getValue() instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                }
            }
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach);
        hideAppbar();
        teacherId = getIntent().getStringExtra("teacher_id");
        // When this gives null, bindTeacher gets an empty course name together with the null info.
        GuideTeacherInfo teacherInfo = JsonUtils2.fromJson(getIntent().getStringExtra("KEY_TEACHER_INFO"), GuideTeacherInfo.class);
        boolean subscribe = getIntent().getBooleanExtra("KEY_SUBSCRIBE", false);

        // A new id is made on every onCreate, so a recreated activity joins a different channel.
        String drawingId = UUID.randomUUID().toString();
        View root = findViewById(R.id.fl_coach_root);
        coachManager = new CoachManager(this, root, drawingId);
        coachManager.bindTeacher(teacherId, teacherInfo == null ? "" : teacherInfo.getCourse(), teacherInfo, subscribe);
        coachManager.setListener(new CoachManager.CoachListener() {
            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        // The observer and the RTC callback are registered before joinChannel is called, so
        // onJoinChannel is already in place when the join result comes back.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        NERtcCallbackProxyMgr.getInstance().addCallback(rtcCallback);
        // No token is passed. The local uid comes from the same account-to-uid mapping that the
        // callbacks use to recognize the teacher.
        NERtcEx.getInstance().joinChannel(null, drawingId,
                NERTCVideoCall.sharedInstance().getRtcUidByAccId(AppPreferences.getInstance().getUserId()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        coachManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not call finish directly; closing happens only through the CoachManager
        // listener.
        coachManager.onEndClick();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed and the channel is left before coachManager.release(), so no RTC
        // or IM event reaches a released manager.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        NERtcCallbackProxyMgr.getInstance().removeCallback(rtcCallback);
        NERtcEx.getInstance().leaveChannel();
        coachManager.release();
        super.onDestroy();
    }
}
