package com.nd.uc.account.bean;

import java.io.Serializable;

/**
 * NodeItem as the account SDK hands it out; NodeItemInternal holds the JSON fields. Serializable,
 * since it is kept inside a user entity in the data cache database.
 */
public interface NodeItem extends Serializable {

    long getNodeId();

    String getNodeName();

    String getNodePath();

    String getNodeType();

    int getUserSeq();

    boolean isOrg();
}
