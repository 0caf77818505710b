package com.nd.uc.account.bean;

/**
 * ThirdAccount as the account SDK hands it out; ThirdAccountInternal holds the JSON fields.
 */
public interface ThirdAccount {

    String getAppId();

    String getOpenId();

    String getPlatType();
}
