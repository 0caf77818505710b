package com.nd.uc.account.internal;

/**
 * 游客用户：guest 登录得到的当前用户。Only the token and ids of CurrentUser; every user operation
 * answers NDUC/NONSUPPORT_METHOD_ERROR.
 */
public class GuestUser extends CurrentUser {

    public GuestUser(long accountId) {
        super(accountId);
    }

    @Override
    public String getAccountType() {
        return "guest";
    }
}
