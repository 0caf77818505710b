/*
 * Fetches download metadata from the content service through CsRequest. bindEncryption posts a
 * temporary URL, together with the encryption list from DecryptorFactory, and maps the reply to a
 * Secretkey. getByDentryId and getByPath look up a dentry by id or by path and share one flow.
 * They build the URL from the API host and add auth: token, policy and date from IGetToken, or
 * else a session from IGetSession, with the token winning when both are given. They then send the
 * request and return a Dentry when the reply has dentry_id, the raw code value when it has code,
 * and null otherwise. Incomplete token data throws, while a ResourceException from the request or
 * a non-JSON reply is printed and yields null.
 */
package com.nd.smartcan.content.obj.download.dao;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.decrypt.DecryptorFactory;
import com.nd.smartcan.content.obj.decrypt.Secretkey;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest 下载接口数据访问对象
 * <p>类描述：真正下载接口交互实现类</p>
 */
public class DownloadRestDAO {
    private static final String TAG = DownloadRestDAO.class.getSimpleName();



    /**
     * 查看一个加密 URL 使用的加密方式
     *
     * @param serviceName 业务名称
     * @param url 加密后的 url
     * @return encryption 文件加密方式，secret_key 解密密钥；缺少这两个字段时返回 null
     * @throws Exception
     */
    public final Secretkey bindEncryption(String serviceName, String url) throws Exception {


        // bindEncryption targets the protection API host for this service, not the content API
        // host that the two lookups use.
        String strProtectionApiHost = HostUtils.getProtectionApiHost(serviceName, "${ContentBaseUrl}");
        String specificUrl = strProtectionApiHost + "urls/actions/bindEncryption";//创建请求地址

        HashMap<String, Object> paramsmap = new HashMap<String, Object>();
        paramsmap.put("temp_url", url);
        // The body carries the temp URL and the DecryptorFactory singleton's encryption list,
        // serialized to a JSON string by JsonUtils.
        paramsmap.put("encryptions", DecryptorFactory.getInstance().getEncryptions());
        String jsonString = JsonUtils.map2jsonStr(paramsmap);
        // 以下使用 CsRequest 请求网络
        CsRequest request = new CsRequest(specificUrl);
        request.setData(jsonString);
        // Unlike the lookups, nothing here is caught, so request errors and JSON parse errors
        // reach the caller.
        String result = request.request(1);

        /*
         * 当加密 url 有效时，返回 encryption 和 secret_key 字段
         */
        JSONObject jsonResult = new JSONObject(result);
        // Both fields are required; for example, a reply holding only encryption returns null
        // rather than a partly filled Secretkey.
        if (!jsonResult.has("encryption") || !jsonResult.has("secret_key")) {
            return null;
        }

        // The raw result string is parsed again so that JsonUtils maps it into Secretkey; any
        // exception from that mapping propagates.
        return JsonUtils.json2pojo(result, Secretkey.class);
    }

    /**
     * 下载请求直接通过文档 Id 来获取下载地址
     *
     * @param serviceName
     *            业务名称
     * @param nsDentryId
     *            文档 id
     * @param igetSession
     *            鉴权回调，通过session来获取下载信息
     * @param igetToken
     *            鉴权回调，通过token来获取下载信息
     * @return
     *         正确：返回 Dentry 数据模型
     *         返回 code 字段时：返回 code
     *         其他错误：返回null
     * @throws Exception
     */
    public final Object getByDentryId(String serviceName, String nsDentryId, IGetSession igetSession, IGetToken igetToken) throws Exception {

        // The id is concatenated into the path as-is, so it must already be URL-safe.
        String strContentApiHost = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");

        //拼接地址
        String strUrl = strContentApiHost + "dentries/" + nsDentryId + "?serviceName=" + serviceName;

        // 鉴权
        if (igetToken != null) {
            TokenInfo tokenInfo = null;

            // The token request uses READ_ID with the dentry id and a null path, and it repeats
            // the serviceName query as its extra argument.
            tokenInfo = igetToken.getToken(IGetToken.TokenType.READ_ID, null, nsDentryId, "serviceName=" + serviceName);

            // Each of token, policy and dateTime must be non-null and non-empty; otherwise a plain
            // Exception is thrown before any request is sent.
            if (tokenInfo == null) {
                throw new Exception("tokenInfo must not be null");
            }

            if (tokenInfo.token == null || tokenInfo.token.equals("")) {
                throw new Exception("token must not be null");
            }

            if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
                throw new Exception("policy must not be null");
            }

            if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
                throw new Exception("date_time must not be null");
            }


            // Only dateTime passes through Utils.urlEncode; token and policy are appended
            // verbatim, so they must already be query-safe.
            strUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
        } else if (igetSession != null) {
            // Session auth applies only when there is no token callback; with neither callback,
            // the request carries no auth parameters.
            strUrl += "&session=" + igetSession.getSession();
        }

        CsRequest request = new CsRequest(strUrl);
        String strResult = null;
        try {
            // A ResourceException is swallowed here and leaves strResult null, so the method
            // returns null; other exceptions from the request propagate.
            strResult = request.request(0);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (strResult == null) {
            return null;
        }
        JSONObject obj = null;
        try {
            // A body that is not a JSON object also ends in null instead of an exception.
            obj = new JSONObject(strResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return null;
        }

        /*
         * 当访问权限足够，返回元信息
         */
        if (obj.has("dentry_id")) {
            // dentry_id is checked first, so a reply carrying both dentry_id and code becomes a
            // Dentry; if that mapping fails, control falls through to null.
            try {
                return JsonUtils.json2pojo(strResult, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (obj.has("code")) {
            try {
                // The code comes back as whatever type the JSON holds, such as a String or an
                // Integer, so callers must check the Object's type.
                return obj.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 下载请求直接通过文档 path 来获取下载地址
     *
     * @param serviceName
     *            业务名称
     * @param csPath
     *            文档 path
     * @param igetSession
     *            鉴权回调，通过session来获取下载信息
     * @param igetToken
     *            鉴权回调，通过token来获取下载信息
     * @return
     *         正确：返回 Dentry 数据模型
     *         返回 code 字段时：返回 code
     *         其他错误：返回null
     * @throws Exception
     */
    public final Object getByPath(String serviceName, String csPath, IGetSession igetSession, IGetToken igetToken) throws Exception {

        String strContentApiHost = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        // Unlike the id lookup, the path goes into the query through Utils.urlEncode.
        String strUrl = strContentApiHost + "dentries/actions/get" + "?path=" + Utils.urlEncode(csPath) + "&serviceName=" + serviceName;
        // 鉴权
        if (igetToken != null) {
            TokenInfo tokenInfo = null;

            // The token request uses READ_PATH with the raw, unencoded path and a null id.
            tokenInfo = igetToken.getToken(IGetToken.TokenType.READ_PATH, csPath, null, "serviceName=" + serviceName);

            // These are the same non-empty checks as in the id lookup; any failure throws before
            // the request.
            if (tokenInfo == null) {
                throw new Exception("tokenInfo must not be null");
            }

            if (tokenInfo.token == null || tokenInfo.token.equals("")) {
                throw new Exception("token must not be null");
            }

            if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
                throw new Exception("policy must not be null");
            }

            if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
                throw new Exception("date_time must not be null");
            }


            strUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
        } else if (igetSession != null) {
            strUrl += "&session=" + igetSession.getSession();
        }

        CsRequest request = new CsRequest(strUrl);
        String strResult = null;
        try {
            // As in the id lookup, only a ResourceException is turned into a null result.
            strResult = request.request(0);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (strResult == null) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(strResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return null;
        }

        // The reply maps the same way as in getByDentryId: first Dentry, then code, otherwise
        // null.
        if (obj.has("dentry_id")) {
            try {
                return JsonUtils.json2pojo(strResult, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (obj.has("code")) {
            try {
                return obj.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
