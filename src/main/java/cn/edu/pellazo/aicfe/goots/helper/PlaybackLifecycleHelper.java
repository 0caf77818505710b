package cn.edu.pellazo.aicfe.goots.helper;

import android.app.Activity;

/** The screen-on and audio-focus hold of a holiday replay, by lifecycle step; the work is LiveSessionHelper's. */
public class PlaybackLifecycleHelper extends LiveSessionHelper {

    public PlaybackLifecycleHelper(Activity activity) {
        super(activity);
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        release();
    }
}
