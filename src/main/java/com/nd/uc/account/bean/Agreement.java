package com.nd.uc.account.bean;

import java.util.List;

/**
 * Agreement as the account SDK hands it out; AgreementInternal holds the JSON fields.
 */
public interface Agreement {

    List<AgreementDetail> getItems();

    String getLanguage();

    String getProtocolContent();

    long getUpdateTime();

    interface AgreementDetail {

        String getAgContentUrl();

        long getAgId();

        String getAgName();

        int getAgType();

        String getHyperlink();

        String getLanguage();
    }
}
