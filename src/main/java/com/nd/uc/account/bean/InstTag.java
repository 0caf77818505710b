package com.nd.uc.account.bean;

/**
 * InstTag as the account SDK hands it out; InstTagInternal holds the JSON fields.
 */
public interface InstTag {

    int getQueryStatus();

    long getTagDimensionId();

    long getTagId();

    int getType();

    int getVisibleStatus();
}
