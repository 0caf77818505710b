// Stand-in for the swipe-back library's SwipeBackManager (cn.aicfe.swipeback), which no registry serves.
// It keeps the stack of live activities, so that a SwipeBackActivity knows whether one lies below it.
package cn.aicfe.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackManager implements Application.ActivityLifecycleCallbacks {
    private static final SwipeBackManager INSTANCE = new SwipeBackManager();
    private final List<Activity> stack = new ArrayList<>();

    public static SwipeBackManager getInstance() {
        return INSTANCE;
    }

    /** The activity below the given one, or null when it is the lowest. */
    public Activity getPreviousActivity(Activity activity) {
        int index = stack.indexOf(activity);
        return index > 0 ? stack.get(index - 1) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        stack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
