/*
 * Holds the numeric id of the logged-in user, fixed at construction.
 */
package com.nd.smartcan.accountclient;

/**
 * 已登录的用户
 */
public class CurrentUser {

    private final long userId;

    public CurrentUser(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
