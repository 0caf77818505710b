/*
 * Carries a count paired with an organization id, filled from the JSON keys count and org_id, with
 * extra keys ignored.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 组织数量Internal
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountWithOrgIdInternal {

    @JsonProperty("count")
    private int mCount;
    /**
     * A missing org_id key leaves the id at 0.
     */
    @JsonProperty("org_id")
    private long mOrgId;

    public int getCount() {
        return mCount;
    }

    public long getOrgId() {
        return mOrgId;
    }
}
