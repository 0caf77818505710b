// Stand-in for the censored-word SDK's result bean (see CensorFilter).
package com.nd.android.censorsdk.bean;

import java.util.List;

public class SensitiveWordBean {

    private final String oriText;
    private final List<CensorWordListAndIndex> censorWordListAndIndexList;

    public SensitiveWordBean(String oriText, List<CensorWordListAndIndex> list) {
        this.oriText = oriText;
        this.censorWordListAndIndexList = list;
    }

    public boolean isContainSensitive() {
        return censorWordListAndIndexList != null && !censorWordListAndIndexList.isEmpty();
    }

    public String getOriText() {
        return oriText;
    }

    public List<CensorWordListAndIndex> getCensorWordListAndIndexList() {
        return censorWordListAndIndexList;
    }
}
