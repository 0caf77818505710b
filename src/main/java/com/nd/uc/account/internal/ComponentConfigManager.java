/*
 * Fetches per-component configuration, keyed by component code and a three-part version, and keeps
 * the last result in shared preferences. getConfig answers from that cache when an entry exists
 * and then refreshes it on the network executor; otherwise it blocks on request. request first
 * asks the config server for a dentry_id, then loads the config from the URL that the configured
 * function builds from that id. Both network steps need the server host and URL function supplied
 * at configuration time, which checkInitParams enforces before anything else runs.
 */
package com.nd.uc.account.internal;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Config;
import com.nd.uc.account.interfaces.IComponentConfigManager;
import com.nd.uc.account.internal.bean.entity.ConfigInternal;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

public class ComponentConfigManager implements IComponentConfigManager {

    private static final String TAG = "ComponentConfigManager";

    /**
     * Stores the config's toString form under its own cmpCode. readFromCache finds it again only
     * when getCmpCode matches the code later passed to getConfig and toString yields JSON that
     * JsonUtil can parse back. A null config is logged and nothing is written, so any older entry
     * stays in place.
     */
    private void cacheConfig(ConfigInternal configInternal) {
        if (configInternal == null) {
            Logger.w(TAG, "ConfigInternal is null！");
            return;
        }

        NdUcDagger.instance.getCommonCmp().getSharedPreferencesUtil().putString(configInternal.getCmpCode(), configInternal.toString());
    }

    /**
     * Both values are set only through withParamsMap. config_server_host defaults to an empty
     * string, and the dentry URL function stays null when the map lacks it. Either gap raises the
     * uninitialized error before any cache read or network call.
     */
    private void checkInitParams() throws NdUcSdkException {
        ConfigurationParams params = NdUcDagger.instance.getCommonCmp().getConfigurationParams();

        if (TextUtils.isEmpty(params.getConfigServerHost())
                || params.getGetConfigUrlByDentryIdFunc() == null) {
            throw new NdUcSdkException("NDUC/UNINITIALIZED_ERROR");
        }
    }

    /**
     * The URL comes entirely from the caller-supplied function. Any failure of the GET or of the
     * JSON mapping is logged and rethrown as NdUcSdkException, so callers see one exception type.
     */
    private ConfigInternal getConfigByUrl(String dentryId) throws NdUcSdkException {
        String url = NdUcDagger.instance.getCommonCmp().getConfigurationParams().getGetConfigUrlByDentryIdFunc().call(dentryId);

        ClientResource clientResource = new ClientResource(url);

        String result;
        try {
            // 获取配置文件数据
            result = clientResource.get();
            return JsonUtil.json2pojo(result, ConfigInternal.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    private String getDentryId(String cmpCode, String version) throws NdUcSdkException {
        // ${NdUcConfigServerHost} is not bound here; it relies on the global argument that
        // Configuration.configBaseUrl binds under the same key at init. A version of 2.1.0 fills
        // grand, major and minor with 2, 1 and 0.
        ClientResource clientResource = new ClientResource("${NdUcConfigServerHost}/apps/${app_id}/platform/android/config?cmp_code=${cmp_code}&grand_version=${grand_version}&major_version=${major_version}&minor_version=${minor_version}");
        clientResource.bindArgument("app_id", NdUcDagger.instance.getCommonCmp().getConfigurationParams().getAppId());
        clientResource.bindArgument("cmp_code", cmpCode);

        String[] versions = resolveVersion(version);

        clientResource.bindArgument("grand_version", versions[0]);
        clientResource.bindArgument("major_version", versions[1]);
        clientResource.bindArgument("minor_version", versions[2]);

        String result;
        try {
            // 获取dentry_id
            result = clientResource.get();
            // A response without dentry_id makes get throw, and a non-string value fails the cast.
            // Both land in the catch below and surface as NdUcSdkException.
            JSONObject jb = new JSONObject(result);
            return (String) jb.get("dentry_id");
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Returns null both when nothing is stored (the empty default) and when the stored text no
     * longer parses. A corrupt entry is therefore treated as a cache miss and leads getConfig into
     * a fresh blocking request.
     */
    private ConfigInternal readFromCache(String cmpCode) {
        String json = NdUcDagger.instance.getCommonCmp().getSharedPreferencesUtil().getString(cmpCode, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return JsonUtil.json2pojo(json, ConfigInternal.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The two lookups must run in this order because the config URL is built from the dentry_id.
     * The result is cached before it is returned, so a successful call also primes later cache
     * hits.
     */
    private ConfigInternal request(String cmpCode, String version) throws NdUcSdkException {
        String dentryId = getDentryId(cmpCode, version);

        ConfigInternal configInternal = getConfigByUrl(dentryId);

        cacheConfig(configInternal);
        return configInternal;
    }

    /**
     * split drops trailing empty parts, so 1.2. yields two parts and is rejected just like 1.2 or
     * 1.2.3.4. Only input that splits into exactly three parts passes.
     */
    private String[] resolveVersion(String version) throws NdUcSdkException {
        if (TextUtils.isEmpty(version)) {
            throw new NdUcSdkException("NDUC/PARAMS_ERROR");
        }

        String[] versions = version.split("\\.");
        if (versions.length != 3) {
            throw new NdUcSdkException("NDUC/PARAMS_ERROR");
        }

        return versions;
    }

    @Override
    public Config getConfig(final String cmpCode, final String version, final Map<String, Object> otherParams) throws NdUcSdkException {
        checkInitParams();

        ConfigInternal configInternal = readFromCache(cmpCode);

        if (configInternal == null) {
            return request(cmpCode, version);
        }

        // 先返回本地的数据
        ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigInternal internal = request(cmpCode, version);
                    if (otherParams != null) {
                        Object callback = otherParams.get("config_callback");
                        if (callback instanceof Action1) {
                            ((Action1<Config>) callback).call(internal);
                        }
                    }
                } catch (NdUcSdkException e) {
                    e.printStackTrace();
                }
            }
        });

        return configInternal;
    }
}
