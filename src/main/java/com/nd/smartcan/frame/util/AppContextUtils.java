/*
 * Keeps a process-wide application Context and a long millisecond value in static fields. init
 * must run first, because both getContext methods return null until it does.
 */
package com.nd.smartcan.frame.util;

import android.content.Context;

public final class AppContextUtils {

    private static Context sAppContext;
    private static long millTime;

    private AppContextUtils(){}
    /**
     * Returns the given context when it is non-null, and otherwise the context stored by init.
     */
    public static Context getContext(Context context){
        return context == null ? sAppContext : context;
    }

    public static Context getContext(){
        return sAppContext;
    }

    public static void init(Context context){
        sAppContext = context.getApplicationContext();
    }

    public static long getMafInitMilTime() {
        return millTime;
    }

    public static void setMafInitMilTime(long millTime) {
        AppContextUtils.millTime = millTime;
    }

}
