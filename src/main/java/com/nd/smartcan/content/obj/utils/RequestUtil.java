/*
 * Builds request details for content-service calls. It attaches the SDP app id both as a JSON
 * infoJson parameter and as a header, converts a header map into Apache Header objects, and
 * appends a single encoded query parameter to a URL. It also signs a URL with token, policy and
 * date values obtained from TokenCacheManager. The methods share no state; urlAddTokenParams
 * passes the URL's existing query string, with bucket and objectKey, to the token lookup and then
 * appends the token fields to that URL.
 */
package com.nd.smartcan.content.obj.utils;

import android.text.TextUtils;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.CSObjectManager;
import com.nd.smartcan.content.obj.TokenCacheManager;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request util
 */
public class RequestUtil {

    /**
     * 处理sdp sdk 兼容信息。
     *
     * @param params          要增加某一个参数
     * @param request         要添加参数的请求
     */
    public static void addSdpInfo(Map<String, Object> params, CsRequest request) {
        // The JSON holds a single key, so params receives infoJson={"sensitive_word_lib": app id}.
        // If put fails, only a stack trace is printed and the empty object "{}" is still stored.
        JSONObject object = new JSONObject();
        try {
            object.put("sensitive_word_lib", CSObjectManager.getSdpAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("infoJson", object.toString());
        // sdk 增加header
        request.addHeader("sdp-app-id", CSObjectManager.getSdpAppId());
    }

    /**
     * 将header map 转成header list
     *
     * @param headerMap The header maps
     * @return List<Header>
     */
    public static List<Header> map2HeaderList(Map<String, Object> headerMap) {
        // A null or empty map yields an empty list, not null.
        List<Header> headers = new ArrayList<Header>();
        if (headerMap != null && headerMap.size() > 0) {
            Set<Entry<String, Object>> header = headerMap.entrySet();
            for (Entry<String, Object> entry : header) {
                String key = entry.getKey();
                // Each value becomes text through toString, e.g. an Integer 5 becomes the header
                // value "5".
                String value = entry.getValue().toString();
                headers.add(new BasicHeader(key, value));
            }
        }
        return headers;
    }

    /**
     * 增加请求参数到 URL，传进来的参数一定不要有 URL 编码
     *
     * @param url   请求URL
     * @param field 请求参数字段名
     * @param param 请求参数
     * @return String
     */
    public static String urlAddParam(String url, String field, String param) throws DaoException {
        StringBuilder sb = new StringBuilder(url);
        // The separator depends on whether a query already exists: "a/b" with field "x" becomes
        // "a/b?x=" plus the encoded param, while "a/b?y=0" gets "&x=" appended instead.
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        // Only the value goes through Utils.urlEncode; the field name is appended as is.
        sb.append(field).append("=").append(Utils.urlEncode(param));
        return sb.toString();
    }

    /**
     * 在URL中增加token相关信息
     *
     * @param url       请求的URL
     * @param type      令牌类型（未使用，固定按 UPLOAD_DIRECT 获取）
     * @param bucket    bucket
     * @param objectKey objectKey
     * @param tokenCallback  获取token回调
     * @return 增加令牌后的URL
     */
    public static String urlAddTokenParams(String url, IGetToken.TokenType type, String bucket, String objectKey, IGetToken tokenCallback) throws Exception {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL comes back unchanged, with no token lookup.
            return url;
        }

        String params = null;
        if (url.contains("?")) {
            // The -1 limit keeps trailing empty parts, so "u?" gives an empty string here rather
            // than throwing. For "a?b?c" only "b", the text between the first and second "?", is
            // taken.
            params = url.split("\\?", -1)[1];
        }

        // Token信息的键值对
        TokenInfo tokenInfo = TokenCacheManager.getInstance().getToken(IGetToken.TokenType.UPLOAD_DIRECT, bucket, objectKey, params, tokenCallback);
        // Each of the four checks throws a plain Exception, so a missing or empty token, policy or
        // date stops the URL from being built at all.
        if (null == tokenInfo) {
            throw new Exception("tokenInfo must not be null");
        }

        if (null == tokenInfo.token || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        }

        if (null == tokenInfo.policy || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        }

        if (null == tokenInfo.dateTime || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }

        // The dateTime value is sent under the key "date". Utils.buildUrl appends these three
        // pairs, whose order is not fixed because a HashMap holds them.
        Map<String, String> mapTokenParams = new HashMap<String, String>();
        mapTokenParams.put("token", tokenInfo.token);
        mapTokenParams.put("policy", tokenInfo.policy);
        mapTokenParams.put("date", tokenInfo.dateTime);
        // 添加所有参数到URL
        return Utils.buildUrl(url, mapTokenParams);
    }

}
