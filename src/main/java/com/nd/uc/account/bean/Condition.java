package com.nd.uc.account.bean;

/**
 * Condition as the account SDK hands it out; ConditionInternal holds the JSON fields.
 */
public interface Condition {

    String getConditionCode();

    String getConditionName();

    int getConditionType();

    String getGroupId();

    long getInstId();
}
