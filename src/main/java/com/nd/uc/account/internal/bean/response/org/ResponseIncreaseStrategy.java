/*
 * Holds an org id plus two int flags read from node_update and user_update, and extends
 * BaseResponse. Jackson creates it through the no-arg constructor. Code can also build one
 * directly; the factory sets both flags to 1.
 */
package com.nd.uc.account.internal.bean.response.org;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseIncreaseStrategy extends BaseResponse {

    @JsonProperty("node_update")
    private int mNodeUpdate;

    @JsonProperty("org_id")
    private long mOrgId;

    @JsonProperty("user_update")
    private int mUserUpdate;

    /**
     * Needed by Jackson to create the object before it injects the annotated fields.
     */
    public ResponseIncreaseStrategy() {

    }

    /**
     * Example: createAllUpdateStrategy(42) yields orgId 42 with nodeUpdate 1 and userUpdate 1.
     */
    public static ResponseIncreaseStrategy createAllUpdateStrategy(long orgId) {
        return new ResponseIncreaseStrategy(orgId, 1, 1);
    }

    public int getNodeUpdate() {
        return mNodeUpdate;
    }

    public long getOrgId() {
        return mOrgId;
    }

    public int getUserUpdate() {
        return mUserUpdate;
    }

    /**
     * The arguments come in the order orgId, nodeUpdate, userUpdate, which differs from the field
     * declaration order.
     */
    public ResponseIncreaseStrategy(long orgId, int nodeUpdate, int userUpdate) {
        mOrgId = orgId;
        mNodeUpdate = nodeUpdate;
        mUserUpdate = userUpdate;
    }
}
