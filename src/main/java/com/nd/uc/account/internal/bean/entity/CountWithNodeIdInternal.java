/*
 * Carries a count paired with a node id, filled from the JSON keys count and node_id, with extra
 * keys ignored.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 节点数量Internal
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountWithNodeIdInternal {

    @JsonProperty("count")
    private int mCount;
    /**
     * A missing node_id key leaves the id at 0.
     */
    @JsonProperty("node_id")
    private long mNodeId;

    public int getCount() {
        return mCount;
    }

    public long getNodeId() {
        return mNodeId;
    }
}
