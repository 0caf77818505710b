package com.nd.uc.account.bean;

import java.util.List;

/**
 * BizAttributeConfig as the account SDK hands it out; BizAttributeConfigInternal holds the JSON fields.
 */
public interface BizAttributeConfig {

    String getAttributeCode();

    String getAttributeDesc();

    String getAttributeName();

    List<? extends Rule> getAttributeRuleList();

    String getAttributeType();

    String getBizCode();

    long getSeq();

    long getTenantId();

    String getTenantType();

    interface Rule {

        String getRuleCode();

        Object getRuleValue();
    }
}
