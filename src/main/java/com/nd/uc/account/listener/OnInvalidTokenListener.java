package com.nd.uc.account.listener;

/**
 * Told when the server no longer accepts the current token (IAuthenticationManager.registerInvalidTokenListener).
 */
public interface OnInvalidTokenListener {

    void onInvalidToken();
}
