/*
 * Holds the controls shared by replay screens: a seek bar, a "position/duration" time text, a
 * status text and a play button. A subclass inflates its layout and must call bindControls before
 * any other method, because every other method uses those views. The seek bar's maximum follows
 * the duration (in milliseconds, like the progress), and both sides of the time text are formatted
 * by DateUtils.formatDuration. setPlayState turns a state code into the button label and the
 * status text.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;

/**
 * 回放界面的公共部分：进度条（拖动交给 SeekListener）、时长与进度文字、播放状态
 * （1 加载中，2 播放中，5 暂停，6 播放结束，7 出错）
 */
public abstract class BaseReplayView {

    /** 拖动回放进度 */
    public interface SeekListener extends SeekBar.OnSeekBarChangeListener {
    }

    /**
     * Only LOADING, COMPLETED and ERROR have status text. Any other code, including PLAYING and
     * PAUSED, clears it.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;

    protected final Activity activity;
    protected SeekBar seekBar;
    protected TextView timeText;
    protected TextView stateText;
    protected TextView playButton;
    /**
     * The last duration known here is used for the right side of the time text. It is 0 until
     * setDuration or updateProgress sets it.
     */
    private int duration;

    protected BaseReplayView(Activity activity) {
        this.activity = activity;
    }

    /** 在 rootView 里找进度条、时间、状态和播放按钮 */
    protected void bindControls(View rootView) {
        // All four views must exist in rootView, or the later calls on them fail.
        seekBar = rootView.findViewById(R.id.seek_bar);
        timeText = rootView.findViewById(R.id.tv_time);
        stateText = rootView.findViewById(R.id.tv_state);
        playButton = rootView.findViewById(R.id.tv_play);
    }

    public void setSeekListener(SeekListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        seekBar.setMax(duration);
        // This redraws the time text with the current progress, so the new total shows at once.
        updateProgress(seekBar.getProgress(), duration);
    }

    public void updateProgress(int position, int duration) {
        // A duration of 0 or less, or an unchanged one, keeps the stored total. For example,
        // updateProgress(30000, 0) with a stored 120000 moves the bar to 30000 and shows 30000
        // against 120000.
        if (duration > 0 && duration != this.duration) {
            this.duration = duration;
            seekBar.setMax(duration);
        }
        seekBar.setProgress(position);
        timeText.setText(DateUtils.formatDuration(position) + "/" + DateUtils.formatDuration(this.duration));
    }

    public void setPlayState(int state) {
        // The button offers pause only while playing. Every other state, including loading and
        // error, shows start.
        playButton.setText(state == STATE_PLAYING ? R.string.replay_pause : R.string.replay_start);
        switch (state) {
            case STATE_LOADING:
                stateText.setText(R.string.replay_loading);
                break;
            case STATE_COMPLETED:
                stateText.setText(R.string.replay_completed);
                break;
            case STATE_ERROR:
                stateText.setText(R.string.play_error);
                break;
            default:
                stateText.setText("");
                break;
        }
    }

    /** 当前播放位置（毫秒） */
    public int getProgress() {
        return seekBar.getProgress();
    }
}
