package com.nd.uc.account.bean;

/**
 * Invitation as the account SDK hands it out; InvitationInternal holds the JSON fields.
 */
public interface Invitation {

    String getContent();

    String getId();

    String getOpTime();

    int getOptStatus();

    long getOrgId();

    String getOrgName();

    int getShowOrgName();

    String getTitle();

    String getUserId();
}
