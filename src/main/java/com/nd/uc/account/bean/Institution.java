package com.nd.uc.account.bean;

/**
 * Institution as the account SDK hands it out; InstitutionInternal holds the JSON fields.
 */
public interface Institution {

    long getDefaultOrgId();

    long getInstId();

    long getTagDimensionGroupId();
}
