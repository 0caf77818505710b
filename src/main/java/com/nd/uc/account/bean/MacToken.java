package com.nd.uc.account.bean;

/**
 * MacToken as the account SDK hands it out; MacTokenInternal holds the JSON fields.
 */
public interface MacToken {

    String getAccessToken();

    long getExpireAt();

    String getMacAlgorithm();

    String getMacKey();

    int getPswChangeRegularlyClaim();

    String getRefreshToken();

    long getServiceTime();

    String getSourceTokenAccountType();

    boolean isWeakPsw();
}
