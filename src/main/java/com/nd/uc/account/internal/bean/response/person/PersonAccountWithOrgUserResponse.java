/*
 * Links an account id and a user id, both kept as strings, with a nested person record. That
 * record is deserialized as PersonAccountInternal under its own annotations. Jackson fills all
 * three fields, and nothing outside it can change them.
 */
package com.nd.uc.account.internal.bean.response.person;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonAccountWithOrgUserResponse {

    @JsonProperty("account_id")
    private String mAccountId;

    /**
     * The nested object is bound by PersonAccountInternal's own rules. It is null when the key is
     * absent.
     */
    @JsonProperty("person_account_simple_info")
    private PersonAccountInternal mPersonAccountSimpleInfo;

    @JsonProperty("user_id")
    private String mUserId;

    public String getAccountId() {
        return mAccountId;
    }

    public PersonAccountInternal getPersonAccountSimpleInfo() {
        return mPersonAccountSimpleInfo;
    }

    public String getUserId() {
        return mUserId;
    }
}
