// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Signs in when the account and the token are given; fails with code 302 otherwise. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** The kind of client that signed this account out last (0 when none did). */
    int getKickedClientType();
}
