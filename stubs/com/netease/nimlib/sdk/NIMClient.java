// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static StatusCode status = StatusCode.UNLOGIN;
    private static boolean notification = true;

    static {
        Services services = new Services();
        SERVICES.put(AuthService.class, services);
        SERVICES.put(AuthServiceObserver.class, services);
        SERVICES.put(MsgService.class, services);
        SERVICES.put(MsgServiceObserve.class, services);
        SERVICES.put(EventSubscribeService.class, services);
        SERVICES.put(EventSubscribeServiceObserver.class, services);
    }

    /** Signs in at once when a login is given, as the SDK does with a saved account. */
    public static void init(Context context, LoginInfo login, SDKOptions options) {
        if (login != null) {
            getService(AuthService.class).login(login);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        T service = (T) SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("no NIM service " + type.getName());
        }
        return service;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    static void setStatus(StatusCode code) {
        status = code;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
