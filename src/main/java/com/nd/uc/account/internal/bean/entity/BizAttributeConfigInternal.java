/*
 * Jackson model of a business extension attribute configuration. It holds the attribute code,
 * name, description and type, the business code, a seq number, and the tenant id and type. It also
 * holds an "attribute_rule" list of RuleInternal entries, each pairing a rule code with a value.
 * Only @JsonProperty fields bind, and unknown keys are ignored.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.BizAttributeConfig;

import java.util.List;

/**
 * 业务扩展属性配置
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BizAttributeConfigInternal implements BizAttributeConfig {

    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RuleInternal implements Rule {

        @JsonProperty("rule_code")
        private String mRuleCode;

        /**
         * Declared as Object, so Jackson fills it with whatever JSON type appears. That can be a
         * String, a number type, a Boolean, a Map for a JSON object or a List for an array.
         * Callers must check the type before using it.
         */
        @JsonProperty("rule_value")
        private Object mRuleValue;

        @Override
        public String getRuleCode() {
            return mRuleCode;
        }

        @Override
        public Object getRuleValue() {
            return mRuleValue;
        }
    }

    @JsonProperty("attribute_code")
    private String mAttributeCode;

    @JsonProperty("attribute_desc")
    private String mAttributeDesc;

    @JsonProperty("attribute_type")
    private String mAttributeType;

    @JsonProperty("biz_code")
    private String mBizCode;

    @JsonProperty("seq")
    private long mSeq;

    @JsonProperty("tenant_id")
    private long mTenantId;

    @JsonProperty("tenant_type")
    private String mTenantType;

    @JsonProperty("attribute_name")
    private String mAttributeName;

    /**
     * Null when "attribute_rule" is absent, and an empty list when it is an empty array.
     */
    @JsonProperty("attribute_rule")
    private List<RuleInternal> mAttributeRuleList;

    @Override
    public String getAttributeCode() {
        return mAttributeCode;
    }

    @Override
    public String getAttributeDesc() {
        return mAttributeDesc;
    }

    @Override
    public String getAttributeName() {
        return mAttributeName;
    }

    @Override
    public List<? extends Rule> getAttributeRuleList() {
        return mAttributeRuleList;
    }

    @Override
    public String getAttributeType() {
        return mAttributeType;
    }

    @Override
    public String getBizCode() {
        return mBizCode;
    }

    @Override
    public long getSeq() {
        return mSeq;
    }

    @Override
    public long getTenantId() {
        return mTenantId;
    }

    @Override
    public String getTenantType() {
        return mTenantType;
    }
}
