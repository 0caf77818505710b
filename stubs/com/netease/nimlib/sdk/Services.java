// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk;

import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/** The services that NIMClient.getService hands out, in one object. */
class Services implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, EventSubscribeService,
        EventSubscribeServiceObserver {
    /** The code the SDK gives for an account or token that doesn't sign in. */
    static final int CODE_WRONG_TOKEN = 302;
    /** The code for a call that needs a signed-in account. */
    static final int CODE_NOT_LOGINED = 1000;

    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    private final List<Observer<List<Event>>> eventObservers = new ArrayList<>();
    private final List<String> subscribed = new ArrayList<>();
    private int kickedClientType;

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final Future<LoginInfo> future = new Future<>();
        final boolean ok = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        // Any non-empty account and token turn the status to LOGINED at once; the real SDK checks
        // them with its server and reports connecting and logging-in states first.
        setStatus(ok ? StatusCode.LOGINED : StatusCode.UNLOGIN);
        NIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    future.success(info);
                } else {
                    future.failed(CODE_WRONG_TOKEN);
                }
            }
        });
        return future;
    }

    @Override
    public void logout() {
        setStatus(StatusCode.LOGOUT);
    }

    @Override
    public int getKickedClientType() {
        // Always 0 here, since nothing sets kickedClientType; the real SDK gives the kind of
        // client that kicked this account out.
        return kickedClientType;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        update(statusObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        // Observers registered here are never called in this stub, as no message ever arrives; the
        // real SDK calls them with incoming messages.
        update(messageObservers, observer, register);
    }

    /** Sent when signed in; nobody receives it here. */
    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final Future<Void> future = new Future<>();
        final boolean logined = NIMClient.getStatus() == StatusCode.LOGINED;
        NIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (!logined) {
                    future.failed(CODE_NOT_LOGINED);
                    return;
                }
                future.success(null);
            }
        });
        return future;
    }

    /** Subscribing needs a signed-in account; no publisher sends events here. */
    @Override
    public InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        final Future<List<String>> future = new Future<>();
        final boolean logined = NIMClient.getStatus() == StatusCode.LOGINED;
        final List<String> accounts = new ArrayList<>(request.getPublishers());
        if (logined) {
            subscribed.addAll(accounts);
        }
        NIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (logined) {
                    future.success(accounts);
                } else {
                    future.failed(CODE_NOT_LOGINED);
                }
            }
        });
        return future;
    }

    @Override
    public InvocationFuture<Void> unSubscribeEvent(EventSubscribeRequest request) {
        subscribed.removeAll(request.getPublishers());
        Future<Void> future = new Future<>();
        future.success(null);
        return future;
    }

    @Override
    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        update(eventObservers, observer, register);
    }

    private void setStatus(final StatusCode code) {
        NIMClient.setStatus(code);
        NIMClient.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : new ArrayList<>(statusObservers)) {
                    observer.onEvent(code);
                }
            }
        });
    }

    private static <T> void update(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /** A future whose outcome waits for its callback when it comes first. */
    static class Future<T> implements InvocationFuture<T> {
        private RequestCallback<T> callback;
        private boolean done, ok;
        private T result;
        private int code;

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            deliver();
        }

        void success(T value) {
            done = true;
            ok = true;
            result = value;
            deliver();
        }

        void failed(int failure) {
            done = true;
            code = failure;
            deliver();
        }

        private void deliver() {
            if (!done || callback == null) {
                return;
            }
            RequestCallback<T> target = callback;
            callback = null;
            if (ok) {
                target.onSuccess(result);
            } else {
                // This future never calls onException, which the real SDK uses for errors thrown
                // during a request.
                target.onFailed(code);
            }
        }
    }
}
