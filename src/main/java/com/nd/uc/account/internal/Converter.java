/*
 * Turns JSON text into node, org and user objects by delegating to JsonUtil. Each is parsed into
 * its internal entity class and returned as the public interface type. Parse failures reach the
 * caller as IOException.
 */
package com.nd.uc.account.internal;

import com.nd.uc.account.bean.Node;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IConverter;
import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

/**
 * <p>
 * <b>Description</b>:
 * json转POJO.
 */

public class Converter implements IConverter {
    /**
     * Shared generic helper, so the three public methods differ only in their target class.
     */
    private <T> T convert(String data, Class<T> tClass) throws IOException {
        return JsonUtil.json2pojo(data, tClass);
    }

    @Override
    public Node jsonToNode(String data) throws IOException {
        return convert(data, NodeInternal.class);
    }

    @Override
    public Org jsonToOrg(String data) throws IOException {
        return convert(data, OrgInternal.class);
    }

    @Override
    public User jsonToUser(String data) throws IOException {
        return convert(data, UserInternal.class);
    }
}
