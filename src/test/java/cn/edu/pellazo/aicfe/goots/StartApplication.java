package cn.edu.pellazo.aicfe.goots;

import com.nd.uc.account.internal.di.NdUcDagger;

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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
