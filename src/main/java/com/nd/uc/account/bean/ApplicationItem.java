package com.nd.uc.account.bean;

/**
 * ApplicationItem as the account SDK hands it out; ApplicationItemInternal holds the JSON fields.
 */
public interface ApplicationItem {

    long getAccountId();

    String getApplyId();

    int getApplyStatus();

    String getAreaCodeLevelOne();

    String getAreaCodeLevelThree();

    String getAreaCodeLevelTwo();

    long getNodeId();

    String getNodeName();

    String getNodeType();

    long getOrgId();

    String getOrgName();

    int getPersonJoinType();

    String getRejectReason();

    String getTypeName();
}
