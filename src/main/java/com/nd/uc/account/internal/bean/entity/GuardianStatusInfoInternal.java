/*
 * Carries bind_mode and guardian_status from JSON. Lacking its siblings' class-level annotations,
 * unknown keys follow the mapper's own settings.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.GuardianStatusInfo;

public class GuardianStatusInfoInternal implements GuardianStatusInfo {

    @JsonProperty("bind_mode")
    private String mBindMode;
    @JsonProperty("guardian_status")
    private int mGuardianStatus;

    @Override
    public String getBindMode() {
        return mBindMode;
    }

    @Override
    public int getGuardianStatus() {
        return mGuardianStatus;
    }
}
