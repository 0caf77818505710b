package com.nd.uc.account.bean;

/**
 * GuardianStatusInfo as the account SDK hands it out; GuardianStatusInfoInternal holds the JSON fields.
 */
public interface GuardianStatusInfo {

    String getBindMode();

    int getGuardianStatus();
}
