/*
 * Links a user to an account on a third-party platform, read from JSON through the annotated
 * fields only. Each field stays null when its key is absent.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.ThirdAccount;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdAccountInternal implements ThirdAccount {

    /**
     * 第三方平台应用 ID
     */
    @JsonProperty("third_plat_app_id")
    private String mThirdPlatAppId;

    /**
     * 第三方平台用户 ID
     */
    @JsonProperty("open_id")
    private String mOpenId;

    /**
     * 第三方平台类型
     */
    @JsonProperty("third_plat_type")
    private String mThirdPlatType;

    @Override
    public String getAppId() {
        // Returns the value read from third_plat_app_id.
        return mThirdPlatAppId;
    }

    @Override
    public String getOpenId() {
        return mOpenId;
    }

    @Override
    public String getPlatType() {
        // Returns the value read from third_plat_type.
        return mThirdPlatType;
    }
}
