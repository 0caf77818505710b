/*
 * Static helpers for the request layer: they sort HTTP methods by whether a body is sent, build
 * cache keys, assemble outgoing headers, rewrite URLs and build worker thread pools. A cache key
 * is built by generateUniqueKey through uniqueIdentifier. That call fills in ${name} placeholders
 * with replaceStringWithArg, appends the sorted body fields, a language header and the biz type
 * from addBizType, and then hashes the string with MD5. Outgoing headers are built by
 * getNewHeader, which fills one DaoHeader.Builder step by step, so later steps see what earlier
 * ones added. ALLOW_STRING is set once at class load and used by every encode call here.
 */
package com.nd.smartcan.frame.smtDao;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.android.smartcan.network.NetworkOptions;
import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.datatransfer.assist.deque.LIFOLinkedBlockingDeque;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DaoUtils {
    /**
     * MAF_HEADER names a header whose value is a JSON object of extra headers, MAF_BIZ_CONTEXT
     * names a header whose value is a key for BizContextManager, and SDP_BIZ_TYPE is both a header
     * name and the parameter that addBizType appends to the cache key.
     */
    public static final String MAF_HEADER = "_maf_header";
    public static final String MAF_BIZ_CONTEXT = "_maf_biz_context";
    public static final String SDP_BIZ_TYPE = "sdp-biz-type";
    private final static String TAG = DaoUtils.class.getSimpleName();

    /**
     * Characters passed as the allow set to Uri.encode, so they stay unencoded in header names and
     * values.
     */
    public static final String ALLOW_STRING;

    static {
        ALLOW_STRING = ClientResourceUtils.getCharsInASCII20To126();
    }

    /**
     * True for POST, PUT and PATCH, as in requiresRequestBody, and also for OPTIONS and DELETE;
     * the check is case-sensitive, so "post" gives false.
     */
    public static boolean permitsRequestBody(String method) {
        return requiresRequestBody(method)
                || NewDaoConstants.OPTIONS.equals(method)
                || NewDaoConstants.DELETE.equals(method);
    }

    /**
     * Only the upper-case POST, PUT and PATCH constants match; any other string, including null,
     * gives false.
     */
    public static boolean requiresRequestBody(String method) {
        return NewDaoConstants.POST.equals(method)
                || NewDaoConstants.PUT.equals(method)
                || NewDaoConstants.PATCH.equals(method);
    }

    /**
     * Null, empty and whitespace-only names all count as empty; for example "  " gives true.
     */
    public static boolean isBusinessEmpty(String business) {
        return business == null || business.trim().isEmpty();
    }

    // 获得 Get 的字符，用于计算 Cache 使用
    private static String makeGetString(Map<String, String> get, Map<String, Object> bindMap) {
        // Builds "k1=v1&k2=v2" from the query map, with each value after placeholder substitution;
        // pairs follow the map's iteration order, and a null or empty map gives "".
        String result = "";
        if (get != null && get.size() != 0) {
            for (String s : get.keySet()) {
                String get_item = Uri.encode(s, "UTF-8") + "=" + Uri.encode(replaceStringWithArg(get.get(s), bindMap), "UTF-8");
                if (!StringUtils.isEmpty(get_item)) {
                    if (StringUtils.isEmpty(result)) {
                        result = get_item;
                    } else {
                        result += "&" + get_item;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns the value into text (a Map becomes JSON object text, a List becomes JSON array text,
     * anything else uses toString) and then replaces each bind key with its value by literal text
     * replacement, not regex.
     */
    public static String replaceStringWithArg(Object replaceString, Map<String, Object> bindMap) {
        String result;

        if (replaceString instanceof Map) {
            result = new JSONObject((Map) replaceString).toString();
        } else if (replaceString instanceof List) {
            result = new JSONArray((List) replaceString).toString();
        } else {
            result = replaceString.toString();
        }

        // With no bindings, or no "${" in the text, the converted text is returned without a scan
        // of the bindings.
        if (bindMap == null || bindMap.size() == 0) {
            return result;
        }
        if (!result.contains("${")) {
            return result;
        }
        // Bind keys are matched as literal text, so they must include their delimiters;
        // uniqueIdentifier stores them as "${name}".
        for (String bindKey : bindMap.keySet()) {
            Object valueObj = bindMap.get(bindKey);
            if (valueObj instanceof String) {
                // For example "/u/${id}" with "${id}" bound to 5 gives "/u/5"; the Number branch
                // does the same through toString.
                result = result.replace(bindKey, (String) valueObj);
            } else if (valueObj instanceof Number) {
                result = result.replace(bindKey, valueObj.toString());
            } else if (valueObj instanceof Map) {
                try {
                    String str = JsonUtils.map2jsonStr((Map) valueObj);
                    // The quoted placeholder is replaced first, so JSON values are inserted as
                    // structure rather than strings: {"a":"${p}"} with ${p} bound to a map {x:1}
                    // becomes {"a":{"x":1}}. Any unquoted occurrences are replaced afterwards.
                    result = result.replace("\"" + bindKey + "\"", str).replace(bindKey, str);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind map value to string failed for " + bindKey);
                }
            } else if (valueObj instanceof List) {
                try {
                    String str = JsonUtils.list2jsonStr((List) valueObj);
                    result = result.replace("\"" + bindKey + "\"", str).replace(bindKey, str);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind list value to string failed for " + bindKey);
                }
            } else if (valueObj instanceof JSONObject || valueObj instanceof JSONArray) {
                try {
                    String str = valueObj.toString();
                    result = result.replace("\"" + bindKey + "\"", str).replace(bindKey, str);
                } catch (Exception e) {
                    Logger.w(DaoUtils.class, "convert bind list value to string failed for " + bindKey);
                }
            } else {
                // Values of other types, such as Boolean or null, leave their placeholder text in
                // place.
                Logger.w(DaoUtils.class, "unsupported bind value type for " + bindKey);
            }
        }
        return result;
    }

    /**
     * 获取自己的一份
     */
    public static Map<String, Object> getBindMap() {
        // Each call returns a new HashMap filled from GlobalHttpConfig, so callers can add
        // entries, as uniqueIdentifier does, without changing the global arguments; a null key
        // list gives an empty map.
        List<String> keys = GlobalHttpConfig.getKeys();
        Map<String, Object> bindMap = new HashMap<>();
        if (keys != null) {
            for (String key : keys) {
                bindMap.put(key, GlobalHttpConfig.getArgument(key));
            }
        }
        return bindMap;
    }

    /**
     * Cache key for a request. Body and header fields named in notCalculationUniquenessKeys are
     * left out of it.
     */
    public static String generateUniqueKey(DaoRequest request, Map<String, Object> bindMap) {
        // No separate query map is passed, so only the URL, body, language header and biz type
        // feed the key.
        List<String> excludeList = request.notCalculationUniquenessKeys();
        return uniqueIdentifier(excludeList, request, bindMap, null);
    }

    // 取得唯一键值
    public static String uniqueIdentifier(List<String> notCalculationUniquenessKeys, DaoRequest request, Map<String, Object> bindMap, Map<String, String> get) {
        // Each request parameter is bound as "${name}", so the same placeholders can be filled in
        // the URL, the query values and the body.
        Map<String, Object> params = request.params().map();

        if (params != null && params.size() > 0) {
            // A non-null bindMap from the caller is filled in place, so the caller's map keeps
            // these "${name}" entries after the call.
            if (bindMap == null) {
                bindMap = new HashMap<>();
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                bindMap.put("${" + entry.getKey() + "}", entry.getValue());
            }
        }

        // The URL with its placeholders filled starts the key string.
        String requestStr = replaceStringWithArg(request.url(), bindMap);

        if (get != null) {
            String getStr = makeGetString(get, bindMap);
            if (!StringUtils.isEmpty(getStr)) {
                // Uses "?" only when the URL has no query yet; for example "/a?x=1" with query t=2
                // becomes "/a?x=1&t=2".
                if (!requestStr.contains("?"))
                    requestStr += "?" + getStr;
                else
                    requestStr += "&" + getStr;
            }
        }

        if(notCalculationUniquenessKeys != null) {
            for (String key : notCalculationUniquenessKeys) {
                // Each key is used as a regex and only matches a whole parameter name after "?" or
                // "&". For example, key "t" turns "/a?x=1&t=9" into "/a?x=1&", and the separating
                // "&" is kept.
                Pattern pattern = Pattern.compile("(?<=[?&])" + key + "=[^&]*");
                Matcher matcher = pattern.matcher(requestStr);
                // Only the matched spans are removed.
                requestStr = matcher.replaceAll("");
            }
        }

        JSONObject body = request.body();

        if (body != null){
            String jsonSTR = body.toString();
            // Body fields are appended as "&key=value" in case-insensitive key order, so two
            // bodies with the same fields in a different order give the same key.
            if (body.length() != 0) {
                int count = body.length();
                String[] keys = new String[count];
                int keyIndex = 0;
                for (Iterator<String> iter = body.keys(); iter.hasNext(); ) {
                    keys[keyIndex] = iter.next();
                    keyIndex++;
                }
                Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
                for (int index = 0; index < count; index++) {
                    try {
                        // Excluded keys are left out here and from the full JSON appended below.
                        if((null == notCalculationUniquenessKeys || !notCalculationUniquenessKeys.contains(keys[index])) && body.get(keys[index]) != null) {
                            requestStr = requestStr + "&" + keys[index] + "=" + replaceStringWithArg(body.get(keys[index]), bindMap);
                        }
                    } catch (JSONException e) {
                        String exMessage = e.getMessage();
                        Logger.w(DaoUtils.class,"uniqueIdentifier encounter json error: "+exMessage);
                        // A JSON error stops the loop, so the remaining sorted fields are left out
                        // of the key.
                        break;
                    }
                }
            }
            // The whole body text, less the excluded keys, is appended after the sorted fields.
            if (notCalculationUniquenessKeys != null) {
                try {
                    JSONObject kept = new JSONObject(jsonSTR);
                    for (String key : notCalculationUniquenessKeys) {
                        kept.remove(key);
                    }
                    jsonSTR = kept.toString();
                } catch (JSONException e) {
                    Logger.w(DaoUtils.class,"uniqueIdentifier encounter json error: "+e.getMessage());
                }
            }
            // Placeholders inside the appended body text are filled too, so requests that differ
            // only by a parameter value still get different keys.
            if (!StringUtils.isEmpty(jsonSTR)) {
                requestStr += "&" + replaceStringWithArg(jsonSTR, bindMap);
            }

        }

        DaoHeader daoHeader = null;
        // Only a language-sensitive request adds the current Accept-Language as "AcceptLang", so
        // its cached data is kept apart for each language; the request's own headers enter the key
        // only through addBizType.
        if (request.languageSensitive()) {
            daoHeader = new DaoHeader.Builder()
                    .add("AcceptLang", ClientResourceUtils.getAppMafAcceptLanguage())
                    .build();
        }

        if(daoHeader != null && daoHeader.size() > 0)
        {
            Set<String> nameSet = daoHeader.names();
            String[] names = nameSet.toArray(new String[1]);
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);

            for (int index = 0; index < names.length; index++) {
                if((null == notCalculationUniquenessKeys || ! notCalculationUniquenessKeys.contains(names[index])) && daoHeader.get(names[index]) != null) {
                    requestStr = requestStr + "&" + names[index] + "=" + daoHeader.get(names[index]);
                }
            }
        }
        requestStr = addBizType(requestStr, request);
        Logger.d(DaoUtils.class,"uniqueIdentifier:"+requestStr);
        Log.i(TAG, "the unique String: " + requestStr);
        // The returned key is the MD5 of the final string's bytes in the platform default charset.
        String getMd5=StringUtils.getMD5(requestStr.getBytes());
        Log.i(TAG, "uniqueIdentifier: 2 "+getMd5);
        return StringUtils.getMD5(requestStr.getBytes());
    }

    /**
     * Appends "&sdp-biz-type=value" from the first source that has it, in this order: the biz
     * context named by the _maf_biz_context header, then the JSON in _maf_header, then a plain
     * sdp-biz-type header. A blank string, a null request or a request with no headers returns the
     * string unchanged.
     */
    public static String addBizType(String urlString, DaoRequest request) {
        if (TextUtils.isEmpty(urlString) || request == null) {
            Log.i(TAG, "addBizType: request is null");
            return urlString;
        }
        DaoHeader daoHeader = request.headers();
        if(daoHeader == null || daoHeader.size() <= 0) {
            Log.i(TAG, "addBizType: daoHeader is empty or null");
            return urlString;
        }
        // The context's ADD_HTTP_HEADER map is read only when the context key is registered;
        // otherwise the later sources are checked.
        if (daoHeader.names().contains(MAF_BIZ_CONTEXT)) {
            String key = daoHeader.get(MAF_BIZ_CONTEXT);
            IBizContext bizContext = BizContextManager.getInstance().getBizContext(key);
            if (null != bizContext) {
                Map headers = bizContext.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
                if (headers != null && headers.containsKey(SDP_BIZ_TYPE)) {
                    urlString = urlString + "&" + SDP_BIZ_TYPE + "=" + (String) headers.get(SDP_BIZ_TYPE);
                    return urlString;
                }
            }
        }
        if(daoHeader.names().contains(MAF_HEADER)) {
            String mafHeaderStr = daoHeader.get(MAF_HEADER);
            if (TextUtils.isEmpty(mafHeaderStr)) {
                return urlString;
            }

            try {
                JSONObject mafHeader = new JSONObject(mafHeaderStr);
                // JSONObject.get throws when the key is absent, so a _maf_header without
                // sdp-biz-type returns from the catch below and the plain sdp-biz-type header is
                // never checked.
                String bizType = (String) mafHeader.get(SDP_BIZ_TYPE);
                if (!TextUtils.isEmpty(bizType)) {
                    urlString = urlString + "&" + SDP_BIZ_TYPE + "=" + mafHeader.get(SDP_BIZ_TYPE);
                    return urlString;
                }

            } catch (JSONException e) {
                Log.i(TAG, "can not get biz-type from maf_header. exception: " + e.getMessage());
                return urlString;
            }
        }
        // Last fallback: the raw header value is appended as it is, without encoding.
        if(daoHeader.names().contains(SDP_BIZ_TYPE))
        {
            urlString = urlString + "&" + SDP_BIZ_TYPE + "=" + daoHeader.get(SDP_BIZ_TYPE);
        }
        return urlString;
    }

    /**
     * Copies the request headers into a new builder with names and values percent-encoded; headers
     * with a null value or an RFC-defined name are dropped, because opHead returns null for them.
     */
    @NonNull
    public static DaoHeader.Builder getBuilder(DaoRequest request){
        DaoHeader.Builder newBuilder = new DaoHeader.Builder();
        DaoHeader daoHeader = request.headers();

        if (daoHeader != null && daoHeader.size() > 0) {
            Set<String> names = daoHeader.names();
            for(String name : names){
                String[] nodes = opHead(ALLOW_STRING, name, daoHeader.get(name));
                if (nodes != null && nodes.length == 2) {
                    newBuilder.add(nodes[0], nodes[1]);
                }
            }
        }
        return newBuilder;
    }

    /**
     * Header assembly order: copied request headers, Host, User-Agent, default Accept headers,
     * then the extra headers from extendInfo's _maf_header. The extra headers come last because
     * addMAFHeader skips any name already in the builder, so they cannot replace earlier ones.
     */
    public static DaoHeader.Builder getNewHeader(DaoRequest request, IDaoInterceptor.IDaoChain daoChain){
        DaoHeader daoHeader = request.extendInfo();
        DaoHeader.Builder newBuilder = getBuilder(request);
        setHost(request.url(), newBuilder);
        addUserAgent(request, daoHeader, newBuilder);
        addDefaultHeader(newBuilder);
        addMAFHeader(daoHeader, newBuilder);
        return newBuilder;
    }

    /**
     * Any casing of "true" in _maf_no_authorization removes every Authorization entry; a missing
     * or other value, or a null argument, leaves the builder as it is.
     */
    public static void checkCleanAuth(DaoHeader dynamicHeader, DaoHeader.Builder builder) {
        if (dynamicHeader != null && null != builder) {
            // 动态头中要求去掉验证头时移除 Authorization
            String noAuthHeader = dynamicHeader.get("_maf_no_authorization");
            if (null != noAuthHeader && "true".equalsIgnoreCase(noAuthHeader)) {
                builder.removeAll("Authorization");
            }
        }
    }
    /**
     * 设置请求的HOST
     */
    public static boolean setHost(String urlString, DaoHeader.Builder builder) {
        boolean isSuccess = true;
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            int port = url.getPort();
            // getPort is -1 when the URL gives no port, so only an explicit port is kept; host h
            // with port 8080 gives "h:8080". A malformed URL returns false and leaves the builder
            // unchanged.
            String newHost = port < 0 ? host : (host + ":" + port);
            builder.set("Host", newHost);
        } catch (Exception e) {
            isSuccess = false;
            Logger.w("DaoPreProcessInterceptor", e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Returns the encoded {name, value} pair, or null when either one is null or the name is an
     * RFC-defined header field.
     */
    public static String[] opHead(String allowString, String key, String value) {
        if (key != null && value != null
                && !ClientResourceUtils.isRfcDefinedHeadField(key)) {
            String[] nodes = new String[2];
            nodes[0] = Uri.encode(key, allowString);
            nodes[1] = Uri.encode(value, allowString);
            return nodes;
        }

        return null;
    }

    /**
     * 添加用户代理
     * @param request 原始的request
     * @param daoHeader Dao框架中获取的请求头
     * @param builder 请求头的builder
     */
    public static void addUserAgent(DaoRequest request, DaoHeader daoHeader, DaoHeader.Builder builder) {
        String extraUserAgent = "";
        if (daoHeader != null) {
            // The extra agent text may be null if extendInfo lacks _maf_user_agent; it is passed
            // as it is to appendUserAgent.
            extraUserAgent = daoHeader.get("_maf_user_agent");
        }
        String defaultUserAgent = ClientResourceUtils.getMafUserAgent(request.context());
        // Only the header name is encoded; the combined User-Agent value is added without
        // encoding.
        String userAgent = ClientResourceUtils.appendUserAgent(defaultUserAgent, extraUserAgent);
        builder.add(Uri.encode("User-Agent"
                , ALLOW_STRING), userAgent);
    }

    /**
     * 增加默认请求头
     * @param builder 请求头的builder
     */
    public static void addDefaultHeader(DaoHeader.Builder builder) {
        //增加语言选项
        builder.add(Uri.encode("Accept-Language", ALLOW_STRING),
                Uri.encode(ClientResourceUtils.getAppMafAcceptLanguage(), ALLOW_STRING));

        //统一添加 json 响应
        builder.add(Uri.encode("Accept", ALLOW_STRING),
                Uri.encode("application/json", ALLOW_STRING));
        String sdpFp = Tools.getPhoneIMEIorESN(Tools.getContext());
        // A missing device identifier becomes "", so X-SDP-FP is always added, even if empty.
        if(sdpFp == null){
            Logger.d("DaoUtils", "sdpFp is null");
            sdpFp ="";
        }
        builder.add(Uri.encode("X-SDP-FP", ALLOW_STRING), Uri.encode(sdpFp, ALLOW_STRING));
    }

    /**
     * 给 header 中加入新的cookie
     * @param cookieKey 新的 cookie key
     * @param cookieValue 新的 cookie value
     * @param builder 请求头的builder
     */
    public static void addNewCookie(DaoHeader.Builder builder, String cookieKey
                , String cookieValue) {
        String curCookie = builder.get(NewDaoConstants.COOKIE);
        // A non-blank Cookie gets ";key=value" appended: "a=1" plus b and 2 gives "a=1;b=2".
        // Otherwise the header is set to just "key=value". Neither part is encoded.
        if (curCookie != null && curCookie.trim().length() > 0) {
            builder.set(NewDaoConstants.COOKIE, curCookie + ";" +
                    cookieKey + "=" + cookieValue);
        } else {
            builder.set(NewDaoConstants.COOKIE, cookieKey + "=" + cookieValue);
        }
    }

    /**
     * Parses the _maf_header JSON from extendInfo into a map and adds its entries as headers.
     * Nothing is added when extendInfo is null, the JSON is empty, or parsing throws IOException,
     * which is printed and ignored.
     */
    public static void addMAFHeader(DaoHeader DaoHeader, DaoHeader.Builder builder) {
        try {
            String extraHeaderJson = "";
            if (null != DaoHeader) {
                extraHeaderJson = DaoHeader.get(MAF_HEADER);
            } else {
                return;
            }

            if(TextUtils.isEmpty(extraHeaderJson)) {
                return;
            }

            Map<String, Object> extraHeaders = JsonUtils.json2map(extraHeaderJson);

            // Names already in the builder are taken from a built snapshot, and matching extra
            // entries are dropped so existing headers keep their values.
            Set<String> existHeaders = builder.build().names();
            for(String key : existHeaders){
                if(extraHeaders.containsKey(key)){
                    extraHeaders.remove(key);
                    Log.i(TAG, "Extra Headed is duplicated. Ignored!!! key=" + key
                            + " value=" + extraHeaders.get(key));
                }
            }

            String allowStr = ClientResourceUtils.getCharsInASCII20To126();
            for (Map.Entry<String, Object> extraHeaderItem : extraHeaders.entrySet()) {
                String key = extraHeaderItem.getKey();
                Object value = extraHeaderItem.getValue();
                // Only String values with names that are not RFC-defined are added, both encoded
                // with the printable-ASCII allow set; numbers, objects and null values are
                // skipped.
                if(value != null && value instanceof String) {
                    if(! ClientResourceUtils.isRfcDefinedHeadField(key)) {
                        builder.add(Uri.encode(key, allowStr), Uri.encode((String)value, allowStr) );
                        Log.i(TAG, "new extra header added, " + key + ":" + value);
                    } else {
                        Log.i(TAG, "can not add head when head is rfc defined!!!key = " + key + " value = " + value);
                    }
                } else {
                    Log.i(TAG,"key or value is not String");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites plain "http" URLs only, and only when a URL converter is registered; https and
     * unparsable URLs come back unchanged. A converted URL is used only if it parses as a URL.
     */
    public static String dnsOptimizeDns(String urlString) {
        if (null != NetworkOptions.getUrlConverter()) {
            URL url = null;
            try {
                url = new URL(urlString);
            } catch (Exception e) {
                Logger.e("DaoNetWorkInterceptor",e.getMessage());
            }
            if (null != url && url.getProtocol().equals("http")) {
                String converterUrl = NetworkOptions.getUrlConverter().convertUrl(urlString);
                if (null != converterUrl) {
                    try {
                        new URL(converterUrl);
                        urlString = converterUrl;
                    } catch (Exception e) {
                        Logger.e("DaoNetWorkInterceptor",e.getMessage());
                    }
                }
            }
        }
        return urlString;
    }

    public static String getTableName(String moduleName, String datasetName, boolean languageSensitive) {
        String prefix = "cache";
        String language = "";
        if (languageSensitive) {
            language = "_" + ClientResourceUtils.getAppMafAcceptLanguage().replaceAll("-", "_");
        }
        // For example module "a.b", dataset "c" and language "zh-CN" give "cache_a_b_c_zh_CN";
        // without language sensitivity the result is "cache_a_b_c".
        return prefix + "_" + moduleName.replace(".", "_") + "_" + datasetName.replace(".", "_") + language;
    }


    /**
     * When extendInfo is null, DNS rewriting is on; when it is present, it is on only if
     * "open_optimizedns" parses as true, and a missing key counts as false.
     */
    public static String getAfterDnsString(DaoHeader.Builder builder, DaoHeader DaoHeader, String url) {
        boolean bl = true;
        if (DaoHeader != null) {
            bl = Boolean.valueOf(DaoHeader.get("open_optimizedns")).booleanValue();
        }
        if (bl) {
            String after = dnsOptimizeDns(url);
            // After a rewrite, the original host and port go into Host, FiddlerHost, x-online-host
            // and SDPHost, so the server still sees the host the caller asked for.
            if (!after.equalsIgnoreCase(url)) {
                try {
                    URL oldUrl = new URL(url);
                    String host = oldUrl.getHost();
                    int port = oldUrl.getPort();
                    builder.set("Host", port < 0 ? host : host + ":" + port);
                    builder.set("FiddlerHost", port < 0 ? host : host + ":" + port);
                    builder.set("x-online-host", port < 0 ? host : host + ":" + port);
                    builder.set("SDPHost", port < 0 ? host : host + ":" + port);
                } catch (Exception e) {
                    Logger.e("DaoNetWorkInterceptor",e.getMessage());
                }
            }
            url = after;
        }
        return url;
    }

    /**
     * url中http协议的中文转义
     */
    public static String httpUrlEncode(String url) {
        if (url == null) return null;
        // HttpUrl.parse returns null for non-http(s) or malformed text, so such input is returned
        // as given; otherwise the canonical form, with non-ASCII characters percent-encoded, is
        // returned.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            return httpUrl.toString();
        } else {
            return url;
        }
    }

    /**
     * "items" is the default only when extendInfo is null; a non-null header without list_item_key
     * gives null.
     */
    public static String getListKeyFromExtendInfo(DaoHeader daoHeader) {
        if(daoHeader != null) {
            return daoHeader.get("list_item_key");
        } else {
            return "items";
        }
    }

    /**
     * A fixed-size pool: core and maximum sizes are both coreThreadSize and keep-alive is zero, so
     * idle threads are never trimmed below core size and extra tasks wait in the queue.
     */
    public static Executor createExecutor(int coreThreadSize, int threadPriority, QueueProcessingType queueProcessingType) {
        // LIFO uses a deque so the newest queued task runs first; any other processing type uses a
        // FIFO LinkedBlockingQueue.
        boolean lifo = queueProcessingType == QueueProcessingType.LIFO;
        BlockingQueue<Runnable> taskQueue =
                lifo ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();

        return MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(DaoUtils.class, coreThreadSize, coreThreadSize,
                0L, TimeUnit.MILLISECONDS,
                taskQueue, createThreadFactory(threadPriority, "maf-newdao-pool-"));
    }

    private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        return new MafThreadFactory(threadPriority, threadNamePrefix);
    }

    /**
     * Thread names combine a pool number, shared by all factories, with a thread number for each
     * factory: the first factory's first thread is "maf-newdao-pool-1-thread commonTask-1".
     */
    private static class MafThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        MafThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix + POOL_NUMBER.getAndIncrement() +
                    "-thread commonTask-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the VM choose the default.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Threads always end up non-daemon, even if the group would make them daemon, and get
            // the configured priority.
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }

    /**
     * Every thread from this factory has the same name and daemon flag; it builds threads outside
     * any pool counter.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
}
