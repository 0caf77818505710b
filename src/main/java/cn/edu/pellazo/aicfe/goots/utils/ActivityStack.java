package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;

/** The open-activity list for the callers that name this class; the list is ActivityHelper's. */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        ActivityHelper.addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        ActivityHelper.removeActivity(activity);
    }
}
