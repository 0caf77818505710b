/*
 * Jackson holder for a response whose "items" array becomes a list of AccountPublicInfoInternal.
 * Both classes hide getters and setters from auto-detection, so only @JsonProperty fields are
 * bound, and unknown keys are ignored. Account and user ids arrive as strings. The long forms are
 * held in separate fields that callers fill through setAccountId and setUserId.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.AccountPublicInfo;

import java.util.List;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountPublicInfos {

    public static class AccountPublicInfoInternal implements AccountPublicInfo {

        @JsonProperty("account_id")
        private String mAccountIdStr;

        @JsonProperty("user_id")
        private String mUserIdStr;

        @JsonProperty("account_type")
        private String mAccountType;

        @JsonProperty("login_credential")
        private String mLoginCredential;

        @JsonProperty("nick_name")
        private String mNickName;

        @JsonProperty("avatar_data")
        private String mAvatarData;

        @JsonProperty("email_status")
        private int emailStatus;

        @JsonProperty("mobile_status")
        private int mobileStatus;

        @JsonProperty("has_account")
        private boolean mHasAccount;

        /**
         * Jackson does not bind this field: it is private and unannotated, and setter detection is
         * off. It stays 0 until setAccountId is called.
         */
        private long mAccountId;

        /**
         * Likewise stays 0 until setUserId is called; the JSON "user_id" value is kept only in
         * mUserIdStr.
         */
        private long mUserId;

        @Override
        public long getAccountId() {
            return mAccountId;
        }

        /**
         * Returns the raw "account_id" string as received. Nothing here converts it into
         * mAccountId.
         */
        public String getAccountIdStr() {
            return mAccountIdStr;
        }

        @Override
        public String getAccountType() {
            return mAccountType;
        }

        @Override
        public String getAvatarData() {
            return mAvatarData;
        }

        @Override
        public int getEmailStatus() {
            return emailStatus;
        }

        @Override
        public String getLoginCredential() {
            return mLoginCredential;
        }

        @Override
        public int getMobileStatus() {
            return mobileStatus;
        }

        @Override
        public String getNickName() {
            return mNickName;
        }

        @Override
        public long getUserId() {
            return mUserId;
        }

        public String getUserIdStr() {
            return mUserIdStr;
        }

        @Override
        public boolean isHasAccount() {
            return mHasAccount;
        }

        public void setAccountId(final long accountId) {
            mAccountId = accountId;
        }

        /**
         * Overwrites the credential that was read from "login_credential".
         */
        public void setLoginCredential(final String loginCredential) {
            mLoginCredential = loginCredential;
        }

        public void setUserId(final long userId) {
            mUserId = userId;
        }

    }

    @JsonProperty("items")
    private List<AccountPublicInfoInternal> mItems;

    /**
     * Returns the bound list itself, not a copy. It is null when the JSON had no "items" key.
     */
    public List<AccountPublicInfoInternal> getItems() {
        return mItems;
    }
}
