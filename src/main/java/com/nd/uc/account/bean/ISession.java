package com.nd.uc.account.bean;

/**
 * A sign-in session of the UC server (POST /sessions).
 */
public interface ISession {

    String getSessionId();
}
