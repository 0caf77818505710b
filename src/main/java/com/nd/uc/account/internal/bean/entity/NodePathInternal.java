/*
 * Holds the chain of nodes for one user, read from the node_path and user_id keys.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Node;
import com.nd.uc.account.bean.NodePath;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodePathInternal implements NodePath {

    /**
     * 节点路径上的节点列表
     */
    @JsonProperty("node_path")
    private List<NodeInternal> mNodePath;

    /**
     * 节点所属用户 ID
     */
    @JsonProperty("user_id")
    private long mUserId;

    @Override
    public List<Node> getNodePath() {
        // Copies into a new list typed as List<Node>. A caller's adds or removes do not touch the
        // stored list, but the node objects themselves are shared.
        return new ArrayList<Node>(mNodePath);
    }

    @Override
    public long getUserId() {
        return mUserId;
    }
}
