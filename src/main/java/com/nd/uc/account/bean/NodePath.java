package com.nd.uc.account.bean;

import java.util.List;

/**
 * NodePath as the account SDK hands it out; NodePathInternal holds the JSON fields.
 */
public interface NodePath {

    List<Node> getNodePath();

    long getUserId();
}
