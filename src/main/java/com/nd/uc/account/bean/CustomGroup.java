package com.nd.uc.account.bean;

import java.util.List;

/**
 * CustomGroup as the account SDK hands it out; CustomGroupInternal holds the JSON fields.
 */
public interface CustomGroup {

    int getDataCount();

    List<Long> getDataIds();

    int getEnableStatus();

    String getGroupId();

    String getGroupName();

    int getGroupType();

    long getInstId();

    String getRemark();
}
