/*
 * Jackson model of an agreement. It holds the top-level protocol content, language and update
 * time, plus an "items" list of AgreementDetailInternal. Getter and setter auto-detection is off,
 * so binding goes through the @JsonProperty fields and the explicit @JsonSetter/@JsonGetter
 * methods of the detail class.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.nd.uc.account.bean.Agreement;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议信息
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgreementInternal implements Agreement {

    @JsonProperty("protocol_content")
    private String mProtocolContent;

    @JsonProperty("language")
    private String mLanguage;

    @JsonProperty("update_time")
    private long mUpdateTime;

    @JsonProperty("items")
    private List<AgreementDetailInternal> mItems;

    @Override
    public List<AgreementDetail> getItems() {
        // Builds a new list on each call, so callers can change it without touching mItems. When
        // "items" was absent, the list is empty. Copying also widens the element type to
        // AgreementDetail.
        return mItems == null ? new ArrayList<AgreementDetail>() : new ArrayList<AgreementDetail>(mItems);
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String getProtocolContent() {
        return mProtocolContent;
    }

    @Override
    public long getUpdateTime() {
        return mUpdateTime;
    }

    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AgreementDetailInternal implements AgreementDetail {

        @JsonProperty("ag_id")
        private long mAgId;

        @JsonProperty("ag_name")
        private String mAgName;

        @JsonProperty("ag_content_url")
        private String mAgContentUrl;

        @JsonProperty("ag_type")
        private int mAgType;

        @JsonProperty("hyperlink")
        private String mHyperlink;

        /**
         * Filled from "update_time". The key "ag_update_time" also writes here, through
         * setAgUpdateTime.
         */
        @JsonProperty("update_time")
        private long mUpdateTime;

        @JsonProperty("client_type")
        private String clientType;

        /**
         * Filled from either "language" or "ag_lang". If the JSON has both keys, the one Jackson
         * reads last wins.
         */
        @JsonProperty("language")
        private String language;

        @Override
        public String getAgContentUrl() {
            return mAgContentUrl;
        }

        @Override
        public long getAgId() {
            return mAgId;
        }

        @Override
        public String getAgName() {
            return mAgName;
        }

        @Override
        public int getAgType() {
            return mAgType;
        }

        public String getClientType() {
            return clientType;
        }

        @Override
        public String getHyperlink() {
            return mHyperlink;
        }

        @JsonSetter("ag_lang")
        public void setAgLang(final String language) {
            this.language = language;
        }

        /**
         * For example, "ag_update_time": 0 or -5 leaves the current value unchanged (whatever
         * "update_time" set, or 0), while 42 replaces it with 42.
         */
        @JsonSetter("ag_update_time")
        public void setAgUpdateTime(final long updateTime) {
            // 只接受大于 0 的时间
            if (updateTime > 0) {
                mUpdateTime = updateTime;
            }
        }

        /**
         * Writes the language out under the key "ag_lang" when serializing.
         */
        @JsonGetter("ag_lang")
        public String getLanguage() {
            return language;
        }

        /**
         * Writes the update time out under "ag_update_time", whichever key supplied it.
         */
        @JsonGetter("ag_update_time")
        public long getUpdateTime() {
            return mUpdateTime;
        }
    }

}
