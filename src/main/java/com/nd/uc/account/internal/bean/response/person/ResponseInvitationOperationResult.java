/*
 * Read-only record of an invitation operation, bound by Jackson from snake_case keys with unknown
 * keys ignored. It holds the invitee's mobile, country code and region, the org id and name, the
 * user id, an int status and three timestamps. The timestamps stay as raw strings and go through
 * no time deserializer. The ids are typed differently: id is a string, while org_id and user_id
 * are longs. With no setters, values come only from deserialization.
 */
package com.nd.uc.account.internal.bean.response.person;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseInvitationOperationResult {

    @JsonProperty(value = "country_code")
    private String countryCode;

    /**
     * Kept as the unparsed string from the response, as are opt_time and update_time, so callers
     * must parse them themselves.
     */
    @JsonProperty(value = "create_time")
    private String createTime;

    /**
     * Unlike orgId and userId, this id stays a string, so non-numeric values pass through
     * unchanged.
     */
    @JsonProperty(value = "id")
    private String id;

    @JsonProperty(value = "mobile")
    private String mobile;

    /**
     * 邀请状态
     */
    @JsonProperty(value = "opt_status")
    private int optStatus;

    @JsonProperty(value = "opt_time")
    private String optTime;

    /**
     * A primitive long, so a missing org_id reads as 0; userId behaves the same way.
     */
    @JsonProperty(value = "org_id")
    private long orgId;

    @JsonProperty(value = "org_name")
    private String orgName;

    @JsonProperty(value = "region")
    private String region;

    @JsonProperty(value = "update_time")
    private String updateTime;

    @JsonProperty(value = "user_id")
    private long userId;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns the raw opt_status int. It is 0 when the key is absent, which cannot be told apart
     * from an explicit 0.
     */
    public int getOptStatus() {
        return optStatus;
    }

    public String getOptTime() {
        return optTime;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRegion() {
        return region;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }
}
