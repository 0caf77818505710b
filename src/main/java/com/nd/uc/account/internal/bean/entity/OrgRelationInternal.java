/*
 * Holds one entry of an organization's org_relation list: an institution ID, a node path, a parent
 * ID and an integer sequence. It is filled by Jackson through the annotated fields only. Numeric
 * fields stay 0 and the path stays null when their keys are absent.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.OrgRelation;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgRelationInternal implements OrgRelation {

    /**
     * 所属机构
     */
    @JsonProperty("inst_id")
    private long mInstId;

    /**
     * 路径
     */
    @JsonProperty("node_path")
    private String mNodePath;

    /**
     * 父节点 ID
     */
    @JsonProperty("parent_id")
    private long mParentId;

    /**
     * 机构排序号
     */
    @JsonProperty("seq")
    private int mSeq;

    public long getInstId() {
        return mInstId;
    }

    @Override
    public String getNodePath() {
        return mNodePath;
    }

    @Override
    public long getParentId() {
        return mParentId;
    }

    /**
     * Unlike NodeInternal, whose seq is a String, this seq is stored as an int.
     */
    public int getSeq() {
        return mSeq;
    }
}
