/*
 * Plays a lesson's live stream in a VideoView and tracks two flags: joined, which start sets and
 * leaveLive clears, and networkAvailable, which the network callback sets. resume,
 * setNetworkAvailable and destroy all work through these flags. Losing the network stops playback,
 * and its return restarts the stream from the lesson's URL. hangUp also hands the closing of the
 * screen to the listener.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

/**
 * 直播播放：在 rootView 的 video_view 里播放课程的直播流（lessonvedio_url），在 tv_chat 显示最新的群聊消息，
 * 断网时暂停、恢复后重新拉流；挂断时离开直播并交给 ExitListener 关闭界面
 */
public class LiveManager {

    public interface ExitListener {
        void exitPortrait();
    }

    private final Activity activity;
    private final LessonInfo lesson;
    private final ExitListener exitListener;
    private final VideoView videoView;
    private final TextView chatText;
    private boolean joined;
    private boolean networkAvailable = true;

    public LiveManager(View rootView, Activity activity, LessonInfo lesson, ExitListener exitListener) {
        this.activity = activity;
        this.lesson = lesson;
        this.exitListener = exitListener;
        this.videoView = rootView.findViewById(R.id.video_view);
        this.chatText = rootView.findViewById(R.id.tv_chat);
    }

    /** 进入直播：开始拉流 */
    public void start() {
        joined = true;
        videoView.setVideoURI(Uri.parse(lesson.getLessonvedio_url()));
        videoView.start();
    }


    /** 回到界面时，已离开的直播重新进入，未离开的继续播放 */
    public void resume() {
        // There are three cases: left and online restarts the stream from its URL; still joined
        // just resumes the paused view; left while offline does nothing until
        // setNetworkAvailable(true) calls here.
        if (!joined && networkAvailable) {
            start();
        } else if (joined) {
            videoView.start();
        }
    }

    public void pause() {
        videoView.pause();
    }

    /** 离开直播：停止拉流 */
    public void leaveLive() {
        joined = false;
        videoView.stopPlayback();
    }

    /** 挂断：离开直播并关闭界面 */
    public void hangUp() {
        leaveLive();
        exitListener.exitPortrait();
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        if (!available) {
            leaveLive();
        } else if (!activity.isFinishing()) {
            resume();
        }
    }

    public void onChatMessages(List<IMMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            // Only the content of the last message in the list is shown; earlier ones are
            // replaced.
            chatText.setText(messages.get(messages.size() - 1).getContent());
        }
    }

    public void destroy() {
        leaveLive();
    }
}
