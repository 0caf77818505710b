/*
 * Fetches per-service upload configuration and queries a content service about resumable and quick
 * uploads by building request URLs from the host that HostUtils resolves. getServiceConfig looks
 * first in an in-memory LRU cache, then in a copy stored in SharedPreferences, and then on the
 * network under a per-service lock. A config fetched from the network gets an expiry time and is
 * written back to both stores. The status and quick-upload calls come in two families: session
 * variants put a UUID in the URL, and token variants first get a TokenInfo from an IGetToken and
 * append its token, policy and URL-encoded date.
 */
package com.nd.smartcan.content.obj.upload.dao;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.util.AppContextUtils;

import android.util.LruCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRestDAO {
    private static final String TAG = "UploadRestDAO";

    /**
     * Every status query goes through here: it wraps the URL in a CsRequest and asks for the
     * response mapped to returnClass, passing 0 as the request argument.
     */
    protected <R>R get(String urlMask, Class<R> returnClass) throws Exception {
        return (new CsRequest(urlMask)).request(0, returnClass);
    }

    //配置缓存
    /**
     * 缓存Service配置，此为内存缓存
     */
    private static LruCache<String, ServiceConfig> mServiceConfigLruCache = new LruCache<String, ServiceConfig>(100);

    /**
     * 为了保证serviceConfig添加进缓存的的原子性
     */
    private static final Map<String, ReentrantLock> mServiceConfigLocks = new WeakHashMap<String, ReentrantLock>();
    /**
     * Returns one lock per service name, creating it on first use. Because the map is a
     * WeakHashMap, an entry can be dropped once nothing else holds its key string, and a later
     * call then creates a new lock.
     */
    private synchronized ReentrantLock getLockForServiceConfig(String serviceName) {
        ReentrantLock nodeConfigLock = mServiceConfigLocks.get(serviceName);
        if (nodeConfigLock == null) {
            nodeConfigLock = new ReentrantLock();
            mServiceConfigLocks.put(serviceName, nodeConfigLock);
        }
        return nodeConfigLock;
    }

    /**
     * 从服务器请求数据配置信息
     * @param serviceName 模块名
     * @return  服务器配置
     */
    private ServiceConfig getServiceConfigFormNet(String serviceName) {
        // Stays null when the request or any step below throws, so callers see a failed fetch as
        // null.
        ServiceConfig config = null;
        try {
            String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
            // The URL is the host followed by "services/serviceName/", the service name and
            // "?sdk=android", with the service name not URL-encoded.
            CsRequest csRequest = new CsRequest(uploadHosUrl + "services/serviceName/" + serviceName + "?sdk=android");
            config = csRequest.request(0, ServiceConfig.class);
            if(null != config) {
                Map strategies = config.getStrategies();
                if (null != strategies && strategies.containsKey("direct")) {
                    Map direct = (Map)strategies.get("direct");
                    if(null != direct && direct.get("expires") != null) {
                        // The "expires" value under strategies.direct is read as seconds: 3600
                        // gives now + 3,600,000 ms. If it is not a number, parseLong throws, the
                        // catch below logs it, and the config is returned without an expiry set
                        // here.
                        long expires = Long.parseLong(direct.get("expires").toString());
                        config.setExpires_time(System.currentTimeMillis() + expires * 1000L);
                    } else {
                        // With no "expires" entry, the default lifetime is 86,400,000 ms, which is
                        // 24 hours.
                        config.setExpires_time(System.currentTimeMillis() + 86400000L);
                    }
                } else {
                    // The same 24-hour default applies when there is no "direct" strategy at all.
                    config.setExpires_time(System.currentTimeMillis() + 86400000L);
                }
            }
        } catch (final Exception ex) {
            // Only the message is logged and the exception is not rethrown.
            Log.e(TAG, "通过serviceName请求Service配置，异常信息：" + ex.getMessage());
        }
        return config;
    }

    /**
     *  将ServiceConfig本地持久化
     * @param serviceName 模块名
     * @param config 缓存的ServiceConfig
     */
    private void saveServiceConfigFromCache(String serviceName, ServiceConfig config) {
        // A null config from a failed fetch is ignored, so the previous memory and stored copies
        // are left untouched.
        if(!TextUtils.isEmpty(serviceName) && null != config) {
            mServiceConfigLruCache.put(serviceName, config);
            try {
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(AppContextUtils.getContext());
                // The config is stored as JSON under "ServiceConfig_" plus the service name, the
                // same key getServiceConfig reads back. A serialization failure is logged, and the
                // memory copy stays in place.
                preferencesUtil.putString("ServiceConfig_" + serviceName, ClientResourceUtils.turnObjectToJsonParams(config));
            } catch (ResourceException ex) {
                Log.e(TAG, "saveServiceConfigFromCache，异常信息：" + ex.getMessage());
            }
        }
    }

    /**
     * 获取ServiceConfig，如果从本地或者服务器获取到则返回非空值
     * @param serviceName 模块名
     * @return  上传服务配置，不为空时有效
     */
    public final ServiceConfig getServiceConfig(final String serviceName) {
        // Fast path without the lock. Entries in memory are returned while they have not expired;
        // otherwise the stored copy is loaded and checked under the lock below.
        ServiceConfig config = getServiceConfigFromCache(serviceName);

        // The slow path runs when nothing is in memory or the memory copy has expired. An expiry
        // equal to the current millisecond counts as expired.
        if(null == config || config.getExpires_time() <= System.currentTimeMillis()) {
            // Serializes refreshes for one service name, so callers that arrive together do not
            // all go to the network.
            ReentrantLock lock = getLockForServiceConfig(serviceName);
            lock.lock();
            try {
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(AppContextUtils.getContext());
                // Reading the stored copy inside the lock lets a thread that waited pick up the
                // config the previous lock holder just saved, instead of fetching it again.
                String serviceConfigJson = preferencesUtil.getString("ServiceConfig_" + serviceName);
                if(!TextUtils.isEmpty(serviceConfigJson)) {
                    try {
                        // The loaded copy goes into memory even when it has expired. The expiry
                        // check below decides whether to refetch. A parse failure is logged, and
                        // config keeps the expired memory value, or null.
                        config = ClientResourceUtils.stringToObj(serviceConfigJson, ServiceConfig.class);
                        if (null != config) {
                            mServiceConfigLruCache.put(serviceName, config);
                        }
                    } catch (ResourceException ex) {
                        Log.e(TAG, "getServiceConfigFromCache，异常信息：" + ex.getMessage());
                    }
                }

                //当从本地拿不到缓存或者缓存已经失效的时候需要重新请求配置
                if (null == config || ((config.getExpires_time() <= System.currentTimeMillis()))) {
                    // If the fetch fails, config becomes null: the save call ignores it and null
                    // is returned, even though an expired copy was found earlier.
                    config = getServiceConfigFormNet(serviceName);
                    saveServiceConfigFromCache(serviceName, config);
                }
            } finally {
                // Unlocking in finally releases the lock even when reading preferences or the
                // network call throws an unchecked exception.
                lock.unlock();
            }
        }
       return config;
    }

    /**
     * 获取从内存缓存中获取ServiceConfig
     * @param serviceName 模块名
     * @return 返回存在内存中的上传服务配置
     */
    public final ServiceConfig getServiceConfigFromCache(final String serviceName){
        // Reads memory only. The entry may already have expired, and getServiceConfig applies the
        // expiry check on top of this. The cache holds up to 100 entries.
        return mServiceConfigLruCache.get(serviceName);
    }

    /**
     * 通过GET的方式去获取断点续传的状态，如果用户的token有问题则抛出异常
     * @param path 路径
     * @param session 会话id
     * @return 服务器返回的状态
     */
    public final Map<String, Object> getUploadStatus(String serviceName, String name, String path, int chunks, UUID session) throws Exception {
        // Name, path and session are checked in that order, and the first one that fails
        // determines the message.
        if (TextUtils.isEmpty(name)) {
            throw new Exception("name must not be null");
        } else if (TextUtils.isEmpty(path)) {
            throw new Exception("path must not be null");
        } else if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }
        // Only path and name are URL-encoded. The service name and session are appended as they
        // are.
        String encodedPath = Utils.urlEncode(path);
        String encodedName = Utils.urlEncode(name);

        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        // An example result is host +
        // "upload/actions/status?serviceName=s&session=<uuid>&path=<encoded>&name=<encoded>&chunks=3".
        StringBuilder masksb = new StringBuilder();
        masksb.append(uploadHosUrl);
        masksb.append("upload/actions/status?serviceName=");
        masksb.append(serviceName);
        masksb.append("&session=");
        masksb.append(session);
        masksb.append("&path=");
        masksb.append(encodedPath);
        masksb.append("&name=");
        masksb.append(encodedName);
        masksb.append("&chunks=");
        masksb.append(chunks);
        String urlMask = masksb.toString();

        // The parsed server response is returned as a raw Map.
        return get(urlMask, Map.class);
    }

    /**
     * 通过GET的方式去获取断点续传的状态，如果用户的token有问题则抛出异常
     * @param dentryId 普云id
     * @param session 会话id
     * @return 服务器返回的状态
     */
    public final Map<String, Object> getUploadStatusById(String serviceName
            , String dentryId, int chunks, UUID session)
            throws Exception {
        // The file is identified by dentryId here, so there is no path or name check.
        if (TextUtils.isEmpty(dentryId)) {
            throw new Exception("dentryId must not be null");
        } else if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder masksb = new StringBuilder();
        masksb.append(uploadHosUrl);
        masksb.append("upload/actions/status?serviceName=");
        masksb.append(serviceName);
        masksb.append("&session=");
        masksb.append(session);
        masksb.append("&dentryId=");
        // dentryId is appended without URL encoding.
        masksb.append(dentryId);
        masksb.append("&chunks=");
        masksb.append(chunks);
        String urlMask = masksb.toString();

        return get(urlMask, Map.class);
    }

    /**
     * 通过文件名路径来获取断点续传的状态
     * @param serviceName 模块名
     * @param filePath 文件路径+文件名
     * @param chunks 上传的分片
     * @param session 表示一次上传
     * @return 服务器返回的状态
     */
    public final Map<String, Object> getUploadStatusByPath(String serviceName, String filePath,
                                                           int chunks, UUID session) throws Exception {
        // The URL identifies the file by a single filePath parameter instead of a separate path
        // and name.
        if (TextUtils.isEmpty(filePath)) {
            throw new Exception("dentryId must not be null");
        } else if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder masksb = new StringBuilder();
        masksb.append(uploadHosUrl);
        masksb.append("upload/actions/status?serviceName=");
        masksb.append(serviceName);
        masksb.append("&session=");
        masksb.append(session);
        masksb.append("&filePath=");
        // filePath is URL-encoded, so separators such as "/" in the path do not break the query
        // string.
        masksb.append(Utils.urlEncode(filePath));
        masksb.append("&chunks=");
        masksb.append(chunks);
        String urlMask = masksb.toString();

        return get(urlMask, Map.class);
    }

    /**
     * 尝试鉴权快传
     * @return 服务器返回状态,可能是文件对象也可能是状态码
     */
    public final Object tryQuickUpload(String serviceName, Map<String, Object> params, UUID session)
            throws Exception {
        // Only the session is checked. The params are passed through as given.
        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }
        String jsonStr = null;
        try {
            // If serialization fails, jsonStr stays null and the request is still built and sent
            // with null data.
            jsonStr = JsonUtils.map2jsonStr(params);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder masksb = new StringBuilder();
        masksb.append(uploadHosUrl);
        masksb.append("dentries/actions/quick?serviceName=");
        masksb.append(serviceName);
        masksb.append("&session=");
        masksb.append(session);

        CsRequest csRequest = new CsRequest(masksb.toString());
        csRequest.setData(jsonStr);

        // request(1) returns the response body as a string, which is parsed by hand below so that
        // two response shapes can be told apart.
        String content = csRequest.request(1);

        JSONObject jo = null;
        try {
            // A body that is not a JSON object makes the method return null instead of throwing.
            jo = new JSONObject(content);
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
        // A "dentry_id" key takes precedence: the whole body is mapped to a Dentry even if a
        // "code" key is present too.
        if (jo.has("dentry_id")) { // 表示返回了文件信息
            try {
                return JsonUtils.json2pojo(content, Dentry.class);
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        if (jo.has("code")) {// 表示返回了状态码
            try {
                // The code is returned in whatever JSON type the server used, such as a String or
                // an Integer, so callers must check its type.
                return jo.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null here means the body was a JSON object with neither "dentry_id" nor "code".
        return null;
    }

    // 以下为带token方式

    /**
     * 通过GET的方式去获取断点续传的状态，如果用户的token有问题则抛出异常 带token方式
     * @param serviceName 模块名
     * @param name 文件名
     * @param path 文件路径
     * @param chunks 上传的分片
     * @param getToken 外部鉴权接口，用于获取token
     * @return 服务器返回的状态
     */
    public final Map<String, Object> getUploadStatus(String serviceName
            , String name, String path, int chunks, IGetToken getToken) throws Exception {
        // Unlike the session variant, no session is checked here. The caller must pass a non-null
        // getToken.
        if (TextUtils.isEmpty(name)) {
            throw new Exception("name must not be null");
        } else if (TextUtils.isEmpty(path)) {
            throw new Exception("path must not be null");
        }
        String encodedPath = Utils.urlEncode(path);
        String encodedName = Utils.urlEncode(name);

        // extraInfo passes the request context to the token provider and uses the raw, unencoded
        // path and name. For example: "serviceName=s&path=/a&name=b.txt&chunks=3".
        StringBuilder extraInfo = new StringBuilder();
        extraInfo.append("serviceName=");
        extraInfo.append(serviceName);
        extraInfo.append("&path=");
        extraInfo.append(path);
        extraInfo.append("&name=");
        extraInfo.append(name);
        extraInfo.append("&chunks=");
        extraInfo.append(chunks);

        // A STATUS token is requested for the path, with no dentry id.
        TokenInfo tokenInfo = getToken.getToken(IGetToken.TokenType.STATUS, path, null, extraInfo.toString());
        // All four checks must pass before a URL is built. Null and empty values are rejected
        // alike, and the first failing field determines the message.
        if (null == tokenInfo) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }

        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(uploadHosUrl);
        urlSb.append("upload/actions/status?serviceName=");
        urlSb.append(serviceName);
        urlSb.append("&path=");
        urlSb.append(encodedPath);
        urlSb.append("&name=");
        urlSb.append(encodedName);
        urlSb.append("&chunks=");
        urlSb.append(chunks);
        // The token and policy are appended as the provider returned them, without URL encoding.
        urlSb.append("&token=");
        urlSb.append(tokenInfo.token);
        urlSb.append("&policy=");
        urlSb.append(tokenInfo.policy);
        urlSb.append("&date=");
        // Only the date is URL-encoded, and it is appended after the "&date=" prefix.
        String urlMask = urlSb.toString() + Utils.urlEncode(tokenInfo.dateTime);

        return get(urlMask, Map.class);
    }

    /**
     * 通过GET的方式去获取断点续传的状态，如果用户的token有问题则抛出异常 带token方式
     * @param serviceName 模块名
     * @param dentryId 普云id
     * @param chunks 上传的分片
     * @param getToken 外部鉴权接口，用于获取token
     * @return 服务器返回的状态
     */
    public final Map<String, Object> getUploadStatusById(String serviceName
            , String dentryId, int chunks, IGetToken getToken) throws Exception {
        if (TextUtils.isEmpty(dentryId)) {
            throw new Exception("dentryId must not be null");
        }

        StringBuilder extraInfo = new StringBuilder();
        extraInfo.append("serviceName=");
        extraInfo.append(serviceName);
        extraInfo.append("&dentryId=");
        extraInfo.append(dentryId);
        extraInfo.append("&chunks=");
        extraInfo.append(chunks);

        // The token request passes dentryId in place of a path, unlike the path-based status
        // query.
        TokenInfo tokenInfo = getToken.getToken(IGetToken.TokenType.STATUS, null, dentryId, extraInfo.toString());
        if (null == tokenInfo) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            // The same four TokenInfo checks as in the path-based token variant apply here.
            throw new Exception("date must not be null");
        }

        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(uploadHosUrl);
        urlSb.append("upload/actions/status?serviceName=");
        urlSb.append(serviceName);
        urlSb.append("&dentryId=");
        urlSb.append(dentryId);
        urlSb.append("&chunks=");
        urlSb.append(chunks);
        urlSb.append("&token=");
        urlSb.append(tokenInfo.token);
        urlSb.append("&policy=");
        urlSb.append(tokenInfo.policy);
        urlSb.append("&date=");
        // The query string matches the session variant but carries token, policy and encoded date
        // instead of a session.
        String urlMask = urlSb.toString() + Utils.urlEncode(tokenInfo.dateTime);

        return get(urlMask, Map.class);
    }

    /**
     * 尝试鉴权快传 带token方式
     * @param serviceName 模块名
     * @param params 快传的请求参数
     * @param getToken 外部鉴权接口，用于获取token
     * @return 服务器返回状态,可能是文件对象也可能是状态码
     */
    public final Object tryQuickUpload(String serviceName, Map params, IGetToken getToken)
            throws Exception {
        // The token is requested for the combined path "path/name", so path "/docs" and name
        // "a.txt" give "/docs/a.txt". A missing "path" or "name" entry makes toString throw a
        // NullPointerException.
        TokenInfo tokenInfo = getToken.getToken(IGetToken.TokenType.QUICK
                , params.get("path").toString() + "/" + params.get("name").toString()
                , null, "serviceName=" + serviceName);
        if (null == tokenInfo) {
            throw new Exception("tokenInfo must not be null");
        } else if (tokenInfo.token == null || tokenInfo.token.equals("")) {
            throw new Exception("token must not be null");
        } else if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
            throw new Exception("policy must not be null");
        } else if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
            throw new Exception("date must not be null");
        }

        String jsonStr = null;
        try {
            // A serialization failure leaves jsonStr null, and the request is sent anyway.
            jsonStr = JsonUtils.map2jsonStr(params);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String uploadHosUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        StringBuilder masksb = new StringBuilder();
        masksb.append(uploadHosUrl);
        masksb.append("dentries/actions/quick?serviceName=");
        masksb.append(serviceName);
        masksb.append("&token=");
        masksb.append(tokenInfo.token);
        masksb.append("&policy=");
        masksb.append(tokenInfo.policy);
        masksb.append("&date=");
        // The date is encoded as in the status variants, while the token and policy go in
        // unencoded.
        masksb.append(Utils.urlEncode(tokenInfo.dateTime));

        CsRequest csRequest = new CsRequest(masksb.toString());
        csRequest.setData(jsonStr);

        // The response is read as a raw string, as in the session variant, so it can be checked
        // for a file object or a code.
        String content = csRequest.request(1);

        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
        // The "dentry_id" key is checked before "code", the same precedence as the session
        // variant.
        if (jo.has("dentry_id")) { // 表示返回了文件信息
            try {
                return JsonUtils.json2pojo(content, Dentry.class);
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        if (jo.has("code")) {// 表示返回了状态码
            try {
                // The code value is returned as its JSON type. If neither key is present, the
                // method returns null.
                return jo.get("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
