/*
 * Static state shared by all callers and guarded by the class lock: a list in insertion order and
 * a current pointer. addActivity registers a lifecycle callback once per application; the callback
 * moves current on resume and removes an activity when it is destroyed. configure only styles the
 * window and does not add the activity to the list.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. An activity that set itself up here leaves the list
 * when it is destroyed; the one last resumed is the current activity.
 */
public class ActivityHelper {

    /**
     * Holds no duplicates, because addActivity checks before adding.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Moved by addActivity, by the resume of a listed activity, and by removal of the current one.
     */
    private static Activity current;
    /**
     * The application that received the callbacks, so they are registered once per application and
     * not once per added activity.
     */
    private static Application registeredApplication;

    /** Adds the activity and lays its content under a transparent status bar. */
    public static void setup(Activity activity) {
        addActivity(activity);
        configure(activity);
    }

    /** Content under a transparent status bar with dark icons. */
    public static void configure(Activity activity) {
        // Below Lollipop the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark status bar icons need Marshmallow; on Lollipop the icons stay light over
                // the transparent bar.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static synchronized void addActivity(Activity activity) {
        // Registers the callbacks only when the application differs from the one last registered.
        if (registeredApplication != activity.getApplication()) {
            registeredApplication = activity.getApplication();
            registeredApplication.registerActivityLifecycleCallbacks(new Callbacks());
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        // The added activity becomes current even if it was already in the list.
        current = activity;
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            // Falls back to the most recently added remaining activity, or to null when none are
            // left; with A, B and C listed and C current, removing C makes B current.
            current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static synchronized Activity getCurrentActivity() {
        return current;
    }

    /** Finishes every listed activity. */
    public static synchronized void finishAll() {
        // Loops over a copy, so any change to the list made while activities finish does not
        // disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once instead of waiting for the destroy callbacks, which then find nothing to
        // remove.
        activities.clear();
        current = null;
    }

    /** Finishes every activity and ends the process. */
    public static void exitApp() {
        finishAll();
        // The process is killed straight after finishing is requested, without waiting for the
        // activities to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /** true when an su binary lies in one of the usual places. */
    public static boolean isRooted() {
        // Only checks whether a file named su exists in these folders; nothing is run.
        String[] places = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String place : places) {
            if (new File(place + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (ActivityHelper.class) {
                // Only listed activities can become current; a resumed activity that never went
                // through addActivity is ignored.
                if (activities.contains(activity)) {
                    current = activity;
                }
            }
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Takes the class lock through removeActivity.
            removeActivity(activity);
        }
    }
}
