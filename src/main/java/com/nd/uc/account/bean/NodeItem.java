package com.nd.uc.account.bean;

/**
 * NodeItem as the account SDK hands it out; NodeItemInternal holds the JSON fields.
 */
public interface NodeItem {

    long getNodeId();

    String getNodeName();

    String getNodePath();

    String getNodeType();

    int getUserSeq();

    boolean isOrg();
}
