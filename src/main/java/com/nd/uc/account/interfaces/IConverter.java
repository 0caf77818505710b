package com.nd.uc.account.interfaces;

import com.nd.uc.account.bean.Node;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.User;

import java.io.IOException;

/**
 * Turns the JSON of a user, org or node back into its bean.
 */
public interface IConverter {

    User jsonToUser(String data) throws IOException;

    Org jsonToOrg(String data) throws IOException;

    Node jsonToNode(String data) throws IOException;
}
