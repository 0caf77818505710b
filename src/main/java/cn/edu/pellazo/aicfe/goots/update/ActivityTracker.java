/*
 * Keeps a weak reference to the activity most recently created or resumed. The lifecycle callbacks
 * update it once init registers the tracker, so update dialogs and downloads can find a window
 * without keeping the activity alive.
 */
package cn.edu.pellazo.aicfe.goots.update;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前最上层的Activity，供更新弹窗、下载进度和消息提醒使用
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Weak, so a tracked activity can still be garbage collected; it starts empty, so
     * getTopActivity returns null before any callback.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Unregistering first means calling init again does not register the same tracker twice,
        // which would run every callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The activity resumed last, or null once it is destroyed.
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one; destroying an older
        // activity leaves the top unchanged.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
