package com.nd.uc.account.bean;

import java.util.Map;

/**
 * Node as the account SDK hands it out; NodeInternal holds the JSON fields.
 */
public interface Node {

    Map<String, Object> getExtInfo();

    long getNodeId();

    String getNodeName();

    String getNodeNamePinyin();

    String getNodeNamePy();

    String getNodePath();

    String getNodeType();

    long getOrgId();

    long getParentId();

    String getSeq();

    int getUserAmount();
}
