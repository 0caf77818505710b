/*
 * Read-only view of a user with org and node placement. getOrgInfo nests a whole Org, and
 * getNodeItems lists every node the user belongs to. Status flags, isCanceled included, are int.
 */
package com.nd.uc.account.bean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * User as the account SDK hands it out; UserInternal holds the JSON fields.
 */
public interface User {

    long getAccountId();

    String getAvatarData();

    int getAvatarSource();

    Date getBirthday();

    String getCountryCode();

    int getCreateType();

    String getDisplayName();

    String getEmail();

    int getEmailStatus();

    Map<String, Object> getExtByStandard();

    Map<String, Object> getExtInfo();

    int getGender();

    String getIdCard();

    int getIsEnable();

    int getIsRealNameAuthen();

    String getMobile();

    int getMobileStatus();

    String getNickName();

    String getNickNamePinyin();

    /**
     * Spelled with a lowercase n, unlike getNickNamePinyin.
     */
    String getNicknamePy();

    long getNodeId();

    /**
     * Because of the wildcard type, callers can read NodeItem elements but cannot add to the list.
     */
    List<? extends NodeItem> getNodeItems();

    String getNodeName();

    String getNodePath();

    String getOrgCode();

    long getOrgId();

    Org getOrgInfo();

    String getOrgName();

    String getOrgUserCode();

    String getPassport();

    String getRealName();

    String getRealNamePinyin();

    String getRealNamePy();

    Map<String, Object> getRealmExtInfo();

    String getSignature();

    String getTelephone();

    long getUid();

    int isCanceled();
}
