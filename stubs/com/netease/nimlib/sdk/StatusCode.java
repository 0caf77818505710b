// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, LOGOUT, KICKOUT;

    /** True for the states after which the client doesn't sign in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
