package cn.edu.pellazo.aicfe.goots;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.internal.di.NdUcDagger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * MyApplication as the tests that start the app use it: the stand-in server runs before the app reads its
 * addresses, and the account SDK, which takes one configuration per process, is opened again for this
 * application's own set-up (Robolectric creates the application anew for every test in one process). For the same
 * reason the process-wide holders of the application are pointed at this one before the app uses them: utilcode's
 * application (the API client's token reader) and the AppPreferences singleton, so that both read and write this
 * application's preferences, and androidx's FileProvider forgets the folders of the last one.
 */
public class StartApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            StandInServer.start();
            reopenAccountSdk();
            MyApplication.appContext = this;
            Utils.init(this);
            Constructor<AppPreferences> preferences = AppPreferences.class.getDeclaredConstructor();
            preferences.setAccessible(true);
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, preferences.newInstance());
            // androidx's FileProvider keeps the folders of the first application it served, per authority.
            Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Lets the account SDK take a new configuration: its guard and the managers NdUc keeps from the last one. */
    public static void reopenAccountSdk() throws ReflectiveOperationException {
        Field inited = NdUcDagger.class.getDeclaredField("mInited");
        inited.setAccessible(true);
        inited.setBoolean(NdUcDagger.instance, false);
        for (Field field : NdUc.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("mI")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
