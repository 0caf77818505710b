package com.nd.uc.account.bean;

/**
 * CsToken as the account SDK hands it out; CsTokenInternal holds the JSON fields.
 */
public interface CsToken {

    String getDataTime();

    String getExpiresAt();

    String getPolicy();

    String getToken();
}
