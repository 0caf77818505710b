package com.nd.uc.account.bean;

/**
 * Guardian as the account SDK hands it out; GuardianInternal holds the JSON fields.
 */
public interface Guardian {

    long getAccountId();

    int getAgeGroup();

    String getGuardianEmail();

    String getGuardianMobile();

    int getGuardianStatus();

    int getIsAdult();

    String getNickName();

    long getOrgId();

    String getRealName();

    long getUserId();
}
