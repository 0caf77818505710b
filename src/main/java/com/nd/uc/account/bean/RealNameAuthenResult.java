package com.nd.uc.account.bean;

/**
 * The real-name authentication state of the current user (/users/{user_id}/real_name_authen_info).
 */
public interface RealNameAuthenResult {

    int getAuthenStatus();

    String getRealName();
}
