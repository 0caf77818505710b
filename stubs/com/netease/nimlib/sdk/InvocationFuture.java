// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
