package cn.edu.pellazo.aicfe.goots.coach;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 播放时保持屏幕常亮: holds the screen on for the activity's window from its creation until suspended or released.
 */
public class ScreenKeeper {
    private Activity activity;

    public ScreenKeeper(Activity activity) {
        this.activity = activity;
        acquire();
    }

    public void acquire() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void suspend() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void release() {
        suspend();
        activity = null;
    }
}
