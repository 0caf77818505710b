package com.nd.uc.account.bean;

/**
 * OrgRelation as the account SDK hands it out; OrgRelationInternal holds the JSON fields.
 */
public interface OrgRelation {

    String getNodePath();

    long getParentId();
}
