package com.nd.uc.account.bean;

/**
 * An identity of a user (/users/{user_id}/identities).
 */
public interface Identity {

    String getIdentityCode();

    String getIdentityName();
}
