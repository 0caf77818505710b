// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
