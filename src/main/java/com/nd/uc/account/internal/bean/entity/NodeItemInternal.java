/*
 * Holds one node entry read from JSON: node ID, name, path and type, a user sequence number and
 * whether the node is an organization. The is_org value goes through the Int2Boolean serializers
 * on the way in and out. toString renders the object as JSON through JsonUtil.obj2json.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nd.uc.account.bean.NodeItem;
import com.nd.uc.account.internal.bean.serialize.Int2BooleanDeserialize;
import com.nd.uc.account.internal.bean.serialize.Int2BooleanSerialize;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

/**
 * Only the annotated fields are mapped; get-prefixed methods and unknown keys are ignored.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeItemInternal implements NodeItem {

    /**
     * 节点 ID
     */
    @JsonProperty("node_id")
    private long mNodeId;

    /**
     * 节点名称
     */
    @JsonProperty("node_name")
    private String mNodeName;

    /**
     * 节点路径
     */
    @JsonProperty("node_path")
    private String mNodePath;

    /**
     * 节点类型
     */
    @JsonProperty("node_type")
    private String mNodeType;

    /**
     * 用户排序号
     */
    @JsonProperty("user_seq")
    private int mUserSeq;

    /**
     * 是否是机构
     */
    @JsonProperty("is_org")
    @JsonDeserialize(using = Int2BooleanDeserialize.class)
    @JsonSerialize(using = Int2BooleanSerialize.class)
    private boolean mIsOrg;

    @Override
    public long getNodeId() {
        return mNodeId;
    }

    @Override
    public String getNodeName() {
        return mNodeName;
    }

    @Override
    public String getNodePath() {
        return mNodePath;
    }

    @Override
    public String getNodeType() {
        return mNodeType;
    }

    @Override
    public int getUserSeq() {
        return mUserSeq;
    }

    @Override
    public boolean isOrg() {
        // Holds the value Int2BooleanDeserialize produced from is_org, and false when the key is
        // absent.
        return mIsOrg;
    }

    @Override
    public String toString() {
        // If the JSON conversion throws an IOException, the stack trace is printed and Object's
        // default class-and-hash form is returned, so that exception never escapes toString.
        try {
            return JsonUtil.obj2json(this);
        } catch (IOException ex) {
            ex.printStackTrace();
            return super.toString();
        }
    }
}
