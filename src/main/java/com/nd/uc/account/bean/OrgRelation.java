package com.nd.uc.account.bean;

import java.io.Serializable;

/**
 * OrgRelation as the account SDK hands it out; OrgRelationInternal holds the JSON fields. Serializable,
 * since it is kept inside an org entity in the data cache database.
 */
public interface OrgRelation extends Serializable {

    String getNodePath();

    long getParentId();
}
