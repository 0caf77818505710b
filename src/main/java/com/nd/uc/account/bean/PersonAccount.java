/*
 * Read-only view of a person account. Flags such as isCanceled return int, not boolean.
 */
package com.nd.uc.account.bean;

import java.util.Date;
import java.util.Map;

/**
 * PersonAccount as the account SDK hands it out; PersonAccountInternal holds the JSON fields.
 */
public interface PersonAccount {

    long getAccountId();

    String getAvatarData();

    int getAvatarSource();

    Date getBirthday();

    String getEmail();

    int getEmailStatus();

    Map<String, Object> getExtInfo();

    int getGender();

    String getIdCard();

    int getIsRealNameAuthen();

    String getMobile();

    String getNickName();

    String getNickNamePinyin();

    /**
     * The lowercase n in getNicknamePy differs from getNickNamePinyin; callers must use the exact
     * spelling.
     */
    String getNicknamePy();

    String getPassport();

    String getRealName();

    String getRealNamePinyin();

    String getRealNamePy();

    String getTelephone();

    String getUserName();

    int isCanceled();
}
