/*
 * Base Application that installs a process-wide crash handler at startup and forwards its crash
 * hook to onCrash. It then calls onAppReady, so subclasses start their own work with crash capture
 * already active.
 */
package com.torsavio.smartbaseutils.app;

import android.app.Application;

public abstract class BaseApplication extends Application {

    private CrashHandler crashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        installCrashHandler();
        onAppReady();
    }

    private void init(){}

    private void installCrashHandler() {
        crashHandler = new CrashHandler(BaseApplication.this) {

            @Override
            public void onCrashed() {
                onCrash();
            }
        };
        // Replaces the default handler, so uncaught exceptions on any thread that has no handler
        // of its own reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public abstract void onAppReady();

    /**
     * Called when the application crashes, before the process is killed.
     */
    public abstract void onCrash();
}
