/*
 * Marks requests with the kind of login that should authorize them. The add*Header methods set the
 * header UCMafAuthenticationTypeKey on a ClientResource to one of five values.
 * getCacheDaoAuthenticationHeader builds that same header as a JSON object under the "_maf_header"
 * option for CacheDao calls. getNoAuthOption builds an option map with the "_maf_no_authorization"
 * flag.
 */
package com.nd.uc.account.internal.util;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.core.restful.ClientResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthUtil {

    private static final String TAG = AuthUtil.class.getSimpleName();

    private AuthUtil() {

    }

    /**
     * 添加当前帐户授权的http头
     *
     * @param clientResource 请求client对象
     */
    public static void addCurrentAccountAuthHeader(ClientResource clientResource) {
        // All five add*Header methods use the same header key and differ only in its value.
        clientResource.addHeader("UCMafAuthenticationTypeKey", "current_user");
    }

    /**
     * 添加游客帐户授权的http头
     *
     * @param clientResource 请求client对象
     */
    public static void addGuestAuthHeader(ClientResource clientResource) {
        clientResource.addHeader("UCMafAuthenticationTypeKey", "guest");
    }

    /**
     * 添加无需授权的http头
     *
     * @param clientResource 请求client对象
     */
    public static void addNoneAuthHeader(ClientResource clientResource) {
        clientResource.addHeader("UCMafAuthenticationTypeKey", "none");
    }

    /**
     * 添加组织帐户授权的http头
     *
     * @param clientResource 请求client对象
     */
    public static void addOrgAuthHeader(ClientResource clientResource) {
        clientResource.addHeader("UCMafAuthenticationTypeKey", "org");
    }

    /**
     * 添加个人帐户授权的http头
     *
     * @param clientResource 请求client对象
     */
    public static void addPersonAuthHeader(ClientResource clientResource) {
        clientResource.addHeader("UCMafAuthenticationTypeKey", "person");
    }

    /**
     * 获取CacheDao向MafFrame传递登录信息所设置的Options
     *
     * @param authenticationValue 登录类型
     * @return CacheDao向MafFrame传递登录信息所设置的Options
     */
    public static Map<String, Object> getCacheDaoAuthenticationHeader(String authenticationValue) {
        // The header is put into a string map first so JsonUtils.map2jsonObj can turn it into a
        // JSONObject.
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("UCMafAuthenticationTypeKey", authenticationValue);
        try {
            JSONObject jsonObject = JsonUtils.map2jsonObj(keyValues);
            Map<String, Object> options = new HashMap<>();
            // The option holds the JSONObject itself, not its string form.
            options.put("_maf_header", jsonObject);
            return options;
        } catch (JSONException e) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, e.getMessage());
        }
        // Returned only when JSON conversion fails, so callers must handle a null map.
        return null;
    }

    /**
     * 获取无需要授权的设置
     *
     * @return 设置map
     */
    @NonNull
    public static Map<String, Object> getNoAuthOption() {
        Map<String, Object> options = new HashMap<>();
        // A new map is built on each call, holding Boolean true under this key.
        options.put("_maf_no_authorization", true);
        return options;
    }
}
