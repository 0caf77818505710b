/*
 * Maps an institution record from JSON onto the Institution interface. The default org id,
 * institution id and tag dimension group id are returned through getters, each 0 when its key is
 * absent.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Institution;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstitutionInternal implements Institution{

    @JsonProperty("contact")
    private String mContact;
    @JsonProperty("default_org_id")
    private long mDefaultOrgId;
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("inst_code")
    private String mInstCode;
    @JsonProperty("inst_id")
    private long mInstId;
    @JsonProperty("inst_name")
    private String mInstName;
    @JsonProperty("mobile")
    private String mMobile;
    /**
     * Read as a long; a missing or null key leaves 0.
     */
    @JsonProperty("tag_dimension_group_id")
    private long mTagDimensionGroupId;

    @Override
    public long getDefaultOrgId() {
        return mDefaultOrgId;
    }

    @Override
    public long getInstId() {
        return mInstId;
    }

    @Override
    public long getTagDimensionGroupId() {
        return mTagDimensionGroupId;
    }
}
