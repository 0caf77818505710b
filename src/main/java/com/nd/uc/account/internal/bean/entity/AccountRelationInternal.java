/*
 * Jackson-bound pair of account id and user id, read from "account_id" and "user_id". Unknown keys
 * are ignored, and a missing key leaves its field at 0.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.AccountRelation;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountRelationInternal implements AccountRelation {

    @JsonProperty("account_id")
    private long mAccountId;

    @JsonProperty("user_id")
    private long mUserId;

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }
}
