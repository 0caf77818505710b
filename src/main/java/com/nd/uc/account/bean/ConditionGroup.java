package com.nd.uc.account.bean;

/**
 * ConditionGroup as the account SDK hands it out; ConditionGroupInternal holds the JSON fields.
 */
public interface ConditionGroup {

    int getConditionVisibleStatue();

    String getGroupId();

    String getGroupName();

    int getGroupType();

    long getInstId();
}
