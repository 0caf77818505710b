/*
 * Builds a shared JSON request body that stamps a collected report with device and app identity:
 * the Android ID, platform, model, brand, creation time, configured app ID, app name and package
 * name. Everything is filled once in the protected constructor, so subclasses call it and then add
 * their own fields.
 */
package com.nd.apm.collect.req;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class CollectBodyReq extends MarsNetEntity {

    /**
     * 客户唯一标识号
     */
    @JsonProperty("client_id")
    private String client_id;

    /**
     * 平台
     */
    @JsonProperty("platform")
    private String platform;

    /**
     * 机型
     */
    @JsonProperty("model")
    private String model;

    /**
     * 品牌
     */
    @JsonProperty("brand")
    private String brand;

    /**
     * 上传时间
     */
    @JsonProperty("timestamp")
    private long timestamp;

    @JsonProperty("app_id")
    private String app_id;

    /**
     * 应用名称
     */
    @JsonProperty("app_name")
    private String app_name;

    /**
     * 包名
     */
    @JsonProperty("bundle_id")
    private String bundle_id;

    /**
     * Only subclasses can construct it, and every field is set here, so timestamp records when the
     * body was created, in epoch milliseconds, not when it is sent.
     */
    protected CollectBodyReq(Context context, PlutoApmConfig config) {
        // client_id falls back to an empty string if the settings lookup throws.
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
        }
        client_id = androidId;
        platform = "android";
        model = Build.MODEL;
        brand = Build.BRAND;
        timestamp = System.currentTimeMillis();
        app_id = config.getAppID();
        // If the package lookup fails, app_name is left null and the body is still built.
        try {
            app_name = AppUtils.getAppName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bundle_id = AppUtils.getAppPackageName(context);
    }
}
