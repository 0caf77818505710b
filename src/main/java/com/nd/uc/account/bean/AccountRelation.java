package com.nd.uc.account.bean;

/**
 * AccountRelation as the account SDK hands it out; AccountRelationInternal holds the JSON fields.
 */
public interface AccountRelation {

    long getAccountId();

    long getUserId();
}
