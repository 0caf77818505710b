/*
 * Opens a live lesson as its host. onCreate reads the serialized LessonInfo extra, builds a room
 * name and meeting id, and asks AVChatManager to create the room. A successful create and a failed
 * create both lead to joinRoom, which enables the RTC engine, sets the multi-mode user role and
 * joins the room for audio. Only a successful join then reports the lesson and meeting id to the
 * business server through HttpManager. onDestroy drops pending handler work, then leaves the room
 * and disables the RTC engine.
 */
package cn.edu.pellazo.aicfe.goots.test;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.http.HttpManager;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * 开启一个课程，作为该课程的开启者
 */

public class StartLessonActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private TextView closeButton;
    private Chronometer durationTimer;
    private TextView endButton;
    private EditText editText;
    private View topBar, bottomBar;

    private ImageView penButton, micButton, retractButton;
    private ImageView imageView;
    private MyPalette myPaletteView;
    private View paletteRoot;
    private LessonInfo lesson;

    /**
     * Runs the delayed palette refresh posted after a scale change; onDestroy clears its queue and
     * sets it to null.
     */
    private Handler handler = new Handler();
    private String roomName;
    private String meetingId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initViews();
        if (getIntent().getExtras() != null) {
            lesson = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
        }
        // Without a lesson there is no name or id to build the room from, so the activity finishes
        // before any room call is made.
        if (lesson == null) {
            ToastUtils.show("课程信息为空，开启课程失败");
            finish();
            return;
        }

        // Combines lesson name and id, e.g. name "Math" and id 12 give the room "Math_12";
        // joinRoom and leaveRoom both use this value.
        roomName = lesson.getName() + "_" + lesson.getId();
        // Pairs the current user id with the creation time in milliseconds, e.g. user "42" at time
        // 1000 gives "42_1000"; reportLesson later sends it as meeting_id.
        meetingId = AppPreferences.getInstance().getUserId() + "_" + System.currentTimeMillis();
        // 1 创建会话房间。
        AVChatManager.getInstance().createRoom(roomName, "", new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                //2 加入房间，准备进行音视频通信。
                joinRoom();
                LogUtils.d("创建房间成功");

            }

            @Override
            public void onFailed(int code) {
                LogUtils.d("创建房间失败code = " + code);
                // 房间可能已存在，尝试直接加入；加入失败时会提示用户。
                joinRoom();
            }

            @Override
            public void onException(Throwable throwable) {
                // On an exception no join is attempted, unlike onFailed; the user only sees the
                // connection-error toast.
                throwable.printStackTrace();
                LogUtils.d("创建房间出错");
                ToastUtils.show(R.string.connect_error);
            }
        });
    }

    private void joinRoom() {
        //启动或继续媒体引擎及底层网络设备。
        AVChatManager.getInstance().enableRtc();
        // 设置多人会话中的用户角色
        AVChatParameters avChatParameters = new AVChatParameters();
        // The role is set through setParameters before joinRoom2 is called, so it is already in
        // place when the join starts.
        avChatParameters.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameters(avChatParameters);
        //2 加入房间，准备进行音视频通信。
        AVChatManager.getInstance().joinRoom2(roomName, AVChatType.AUDIO , new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                //加入房间成功，后面进行音视频通信操作。
                LogUtils.d("加入房间成功");

                // reportLesson is called only from here, so the server only receives a meeting id
                // after the host has joined the room.
                reportLesson(avChatData);
            }

            @Override
            public void onFailed(int code) {
                LogUtils.d("加入房间失败");

                // Failure code -1 shows the local-audio start message; every other code shows the
                // generic connection error.
                if (code == -1) {
                    ToastUtils.show(R.string.start_local_audio_fail);
                } else {
                    ToastUtils.show(R.string.connect_error);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.d("加入房间出错");

            }
        });

    }

    /**
     * 上报创建课程的信息给业务服务器。
     */
    private void reportLesson(AVChatData avChatData) {
        Map<String, String> map = new HashMap<>();
        map.put("login", "YOUR_LOGIN");
        map.put("passwd", "YOUR_PASSWORD");
        // Concatenating with "" turns the numeric id into the string the parameter map needs.
        map.put("lesson_id", lesson.getId() + "");
        map.put("meeting_id", meetingId);
        HttpManager.getInstance().request(500001, map, new HttpCallback() {
            @Override
            public void onSuccess(int requestId, String result) {


            }

            @Override
            public void onFailure(int requestId, Exception e) {
                LogUtils.d("上报课程信息失败");
                ToastUtils.show(R.string.connect_error);
            }
        });
    }

    private void initViews() {
        OneToOneScaleRelativeLayout scaleLayout = findViewById(R.id.scale_view);
        scaleLayout.setListener(new OneToOneScaleRelativeLayout.OnScaleListener() {
            @Override
            public void onScaleChanged() {
                // The palette refresh waits 200 ms after the scale change; the null check keeps it
                // from running once the palette reference is gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (myPaletteView != null) {
                            myPaletteView.refresh();
                        }
                    }
                }, 200);
            }
        });
        title = findViewById(R.id.tv_name);
        closeButton = findViewById(R.id.tv_close);
        durationTimer = findViewById(R.id.tv_duration);
        editText = findViewById(R.id.edit);
        topBar = findViewById(R.id.rl_top);
        bottomBar = findViewById(R.id.rl_bottom);
        paletteRoot = findViewById(R.id.palette_root);

        penButton = findViewById(R.id.iv_pen);
        micButton = findViewById(R.id.iv_mic);
        retractButton = findViewById(R.id.iv_retract);

        imageView = findViewById(R.id.img);
        myPaletteView = findViewById(R.id.mypalette);

        myPaletteView.setOnFinishDrawingListener(new MyPalette.OnFinishDrawingListener() {
            @Override
            public void onFinishDrawing(String filePath) {

            }
        });

        closeButton.setOnClickListener(this);
        penButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        retractButton.setOnClickListener(this);
        if (endButton != null) {
            endButton.setOnClickListener(this);
        }

        // The pen tool starts out shown as selected.
        penButton.setSelected(true);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all callbacks keeps a pending 200 ms palette refresh from running after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        //离开房间并结束会话。
        leaveRoom();
    }

    /**
     * 离开房间
     */
    public void leaveRoom() {
        // The leave callbacks ignore every outcome, and disableRtc runs right after leaveRoom2 is
        // issued without waiting for its result.
        AVChatManager.getInstance().leaveRoom2(roomName, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        //注销当前媒体引擎。
        AVChatManager.getInstance().disableRtc();
    }
}
