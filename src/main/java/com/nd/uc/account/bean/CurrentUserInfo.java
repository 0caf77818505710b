/*
 * Read-only profile of the signed-in user, with getters only. Status and authentication flags come
 * back as int rather than boolean.
 */
package com.nd.uc.account.bean;

import java.util.Date;
import java.util.Map;

/**
 * CurrentUserInfo as the account SDK hands it out; CurrentUserInfoInternal holds the JSON fields.
 */
public interface CurrentUserInfo {

    long getAccountIdWithOrgUser();

    Date getBirthday();

    String getCountryCode();

    /**
     * getAccountIdWithOrgUser and getCurrentUserId are separate ids, so callers must pick the one
     * they need.
     */
    long getCurrentUserId();

    String getEmail();

    int getEmailStatus();

    /**
     * getExtByStandard and getExtInfo are two separate maps.
     */
    Map<String, Object> getExtByStandard();

    Map<String, Object> getExtInfo();

    int getGender();

    String getIdCard();

    int getIsRealNameAuthen();

    String getMobile();

    int getMobileStatus();

    String getNickName();

    String getNickNamePinyin();

    String getNickNamePy();

    long getOrgId();

    String getOrgName();

    String getOrgUserCode();

    String getPassport();

    String getRealName();

    String getRealNamePinyin();

    String getRealNamePy();
}
