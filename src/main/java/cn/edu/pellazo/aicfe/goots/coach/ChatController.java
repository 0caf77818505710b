package cn.edu.pellazo.aicfe.goots.coach;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.CoachMessageSender;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

/**
 * 辅导中的消息: chat text and call signals to the teacher over IM. A signal carries the student's call status
 * (1 calling, 2 in the call, 3 ended, 4 cancelled) as its message.
 */
public class ChatController {
    static final String TYPE_CHAT = "chat";
    static final String TYPE_SIGNAL = "signal";
    /** Signal: the student hung up. */
    static final int SIGNAL_HANGUP = 21;

    private final Context context;
    private final CallView callView;
    private String teacherId;
    private String courseNo;
    private int status = 1;
    private boolean paused = false;

    public ChatController(Context context, CallView callView) {
        this.context = context;
        this.callView = callView;
    }

    public void bind(String teacherId, String courseNo) {
        this.teacherId = teacherId;
        this.courseNo = courseNo;
    }

    public void onCallStarted() {
        paused = false;
        setStatus(2);
    }

    /**
     * The student ends the call: the teacher is told, unless the call had already ended.
     */
    public void onHangup() {
        if (status == 1 || status == 2) {
            setStatus(status == 1 ? 4 : 3);
            sendSignal(SIGNAL_HANGUP);
        }
    }

    /**
     * The teacher left the call.
     */
    public void onEndCall() {
        setStatus(3);
    }

    public void pause() {
        paused = true;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Chat goes out only during the call.
     */
    public void sendMessage(String content) {
        if (paused || status != 2) {
            ToastHelper.showToastText("通话中才能发送消息");
            return;
        }
        send(TYPE_CHAT, 0, content);
    }

    public void sendSignal(int signal) {
        send(TYPE_SIGNAL, signal, String.valueOf(status));
    }

    private void send(String imType, int type, String text) {
        if (teacherId == null) {
            return;
        }
        CoachMessage message = new CoachMessage();
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(teacherId);
        message.setIm_type(imType);
        message.setName(AppPreferences.getInstance().getRealName());
        message.setRole("STUDENT");
        message.setMessage(text);
        message.setType(type);
        CoachMessageSender.sendP2pMessage(teacherId, message, null);
    }

    public void release() {
        paused = true;
        teacherId = null;
    }
}
