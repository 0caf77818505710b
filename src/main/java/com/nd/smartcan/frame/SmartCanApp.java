/*
 * Abstract Application base that fixes the startup order: the subclass's beforeCreate, then the
 * platform onCreate, then an AppDelegate built with the profile flag, then afterCreate.
 */
package com.nd.smartcan.frame;

import android.app.Application;

public abstract class SmartCanApp extends Application {
    protected AppDelegate mAppDelegate;
    private boolean isUserProFile = true;

    protected abstract void afterCreate();

    protected abstract void beforeCreate();

    /**
     * Final so subclasses cannot change this order. The flag is read only here, so setUserProFile
     * must be called before this, for example in beforeCreate, for it to have any effect.
     */
    @Override // android.app.Application
    public final void onCreate() {
        beforeCreate();
        super.onCreate();
        this.mAppDelegate = new AppDelegate(this, this.isUserProFile);
        afterCreate();
    }

    @Override // android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override // android.app.Application
    public void onTerminate() {
        this.mAppDelegate.release();
        super.onTerminate();
    }

    /**
     * Does nothing if called before onCreate has built the delegate, or if the class is null.
     */
    public final void registerOrmClass(Class<?> cls){
        if (this.mAppDelegate == null || cls == null) {
            return;
        }
        this.mAppDelegate.registerOrmClass(cls);
    }

    public void setUserProFile(boolean isUserProFile) {
        this.isUserProFile = isUserProFile;
    }
}
