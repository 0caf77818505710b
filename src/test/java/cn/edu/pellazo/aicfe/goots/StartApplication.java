package cn.edu.pellazo.aicfe.goots;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.blankj.utilcode.util.Utils;
import com.nd.uc.account.internal.di.NdUcDagger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * MyApplication as the tests that start the app use it: the stand-in server runs before the app reads its
 * addresses, and the account SDK, which takes one configuration per process, is opened again for this
 * application's own set-up (Robolectric creates the application anew for every test in one process).
 */
public class StartApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            StandInServer.start();
            Field inited = NdUcDagger.class.getDeclaredField("mInited");
            inited.setAccessible(true);
            inited.setBoolean(NdUcDagger.instance, false);
            // The app's preferences singleton and utilcode's application (ApiClient's token) serve this application,
            // as in a new process: both would keep an earlier test's, whose preferences no longer agree.
            appContext = this;
            Field preferences = AppPreferences.class.getDeclaredField("instance");
            preferences.setAccessible(true);
            Constructor<AppPreferences> fresh = AppPreferences.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            preferences.set(null, fresh.newInstance());
            Utils.init(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
