package cn.edu.pellazo.aicfe.goots.helper;

import android.app.Activity;

/** The screen-on and audio-focus hold of a coaching replay; the work is LiveSessionHelper's. */
public class ActivityLifecycleHelper extends LiveSessionHelper {

    public ActivityLifecycleHelper(Activity activity) {
        super(activity);
    }
}
