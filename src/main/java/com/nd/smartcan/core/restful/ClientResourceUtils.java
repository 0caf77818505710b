/*
 * Static helpers for ClientResource. genTypedOutput builds the request body, readFromInputStream
 * and the JSON converters turn responses into text, maps or objects, and the remaining methods
 * build header values such as cookies, language, User-Agent and trace ids. Two static settings
 * steer these helpers: an installed IClientResourceUtils takes over form bodies, and an app
 * language overrides the device locale. Both are plain assignments that are read at call time.
 */
package com.nd.smartcan.core.restful;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.android.smartcan.network.mime.TypedFile;
import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedJson;
import com.nd.android.smartcan.network.mime.TypedMultipart;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.coreimp.restful.IClientResourceUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * ClientResource 的辅助方法：请求体生成、响应读取、JSON 转换、请求头与跟踪信息
 */
public final class ClientResourceUtils {

    /**
     * Kept in lower case because isRfcDefinedHeadField lower-cases its input with Locale.US before
     * the lookup.
     */
    private static final Set<String> RFC_HEADERS = new HashSet<String>(Arrays.asList(
            "accept", "accept-charset", "accept-encoding", "accept-language", "accept-ranges", "age", "allow",
            "authorization", "cache-control", "connection", "content-encoding", "content-language",
            "content-length", "content-location", "content-md5", "content-range", "content-type", "cookie",
            "date", "etag", "expect", "expires", "from", "host", "if-match", "if-modified-since",
            "if-none-match", "if-range", "if-unmodified-since", "last-modified", "location", "max-forwards",
            "pragma", "proxy-authenticate", "proxy-authorization", "range", "referer", "retry-after", "server",
            "te", "trailer", "transfer-encoding", "upgrade", "user-agent", "vary", "via", "warning",
            "www-authenticate"));

    private static final Random RANDOM = new Random();

    private static IClientResourceUtils sClientResourceUtils;
    /**
     * Volatile so a language set on one thread is seen by request threads; a blank value means the
     * device locale is used.
     */
    private static volatile String sAppLanguage;

    private ClientResourceUtils() {
    }

    public static void setIClientResourceUtils(IClientResourceUtils clientResourceUtils) {
        sClientResourceUtils = clientResourceUtils;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 生成请求体：有上传文件时为 multipart，FORM 为表单，其余为 JSON（字符串、对象或字段表）
     */
    static TypedOutput genTypedOutput(ParamsType paramsType, String paramsString, Object paramsObj,
                                      Map<String, String> paramsMap, Map<String, File> uploadFileMap)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ResourceException {
        // Files take priority over paramsType: a non-empty file map always yields multipart, and
        // only the paramsMap entries join it as text parts, so paramsString and paramsObj are
        // dropped.
        if (uploadFileMap != null && !uploadFileMap.isEmpty()) {
            TypedMultipart multipart = new TypedMultipart();
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    // Reuses TypedJson for the body but reports text/plain UTF-8, so each field
                    // part is not labelled as JSON.
                    multipart.addPart(entry.getKey(), new TypedJson(entry.getValue()) {
                        @Override
                        public String mimeType() {
                            return "text/plain; charset=UTF-8";
                        }
                    });
                }
            }
            for (Map.Entry<String, File> entry : uploadFileMap.entrySet()) {
                File file = entry.getValue();
                // The part type comes from the file name, so each map value must be a non-null
                // File, since getName() is called on it.
                multipart.addPart(entry.getKey(), new TypedFile(mimeTypeForFileName(file.getName()), file));
            }
            return multipart;
        }
        // Without files, an installed IClientResourceUtils builds the form from all three sources;
        // the fallback encodes only paramsMap.
        if (paramsType == ParamsType.FORM) {
            if (sClientResourceUtils != null) {
                return sClientResourceUtils.getFormTypedOutput(paramsString, paramsObj, paramsMap);
            }
            TypedFormUrlEncoded form = new TypedFormUrlEncoded();
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    form.addParam(entry.getKey(), entry.getValue());
                }
            }
            return form;
        }
        // The first non-null source wins, checked as string, then object, then map; for example,
        // with both paramsString and paramsMap set, the map is ignored.
        if (paramsString != null) {
            return new TypedJson(paramsString);
        }
        if (paramsObj != null) {
            return new TypedJson(turnObjectToJsonParams(paramsObj));
        }
        if (paramsMap != null) {
            return new TypedJson(turnObjectToJsonParams(paramsMap));
        }
        // With no files and no parameters there is no body, so callers must accept null.
        return null;
    }

    /**
     * 读出响应体文本（UTF-8）；没有响应体时为空串，读取失败时抛出连接失败
     */
    public static String readFromInputStream(HttpResponse response) throws ResourceException {
        // A null response or a null entity gives "" rather than null.
        if (response == null) {
            return "";
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (Exception e) {
            LogHandler.w("ClientResourceUtils", "readFromInputStream " + e.getMessage());
            ResourceException re = new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED);
            re.initCause(e);
            throw re;
        }
    }

    /**
     * Falls back to the Json2Std mapper when ObjectMapperHelper returns none.
     */
    private static ObjectMapper mapper() {
        ObjectMapper mapper = ObjectMapperHelper.getObjectMapper();
        return mapper != null ? mapper : Json2Std.getObectMapper();
    }

    public static <T> T stringToObj(String json, Class<T> clazz) throws ResourceException {
        return new JsonConverter().toObject(json, clazz);
    }

    /**
     * The cast is unchecked: if T differs from what the converter returns, the ClassCastException
     * surfaces at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stringToObj(String json, IJsonConverter converter) throws ResourceException {
        return (T) converter.toObject(json);
    }

    /**
     * @return 对象的 JSON 文本；obj 为 null 时为 null
     */
    public static String turnObjectToJsonParams(Object obj) throws ResourceException {
        // Strings pass through as they are, so JSON that is already serialised is not quoted a
        // second time.
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return new JsonConverter().toString(obj);
    }

    public static Map<String, Object> turnJsonStringToMap(String json) {
        // Blank input, invalid JSON or a top-level array all return null; errors are logged, not
        // thrown.
        if (isEmptyString(json)) {
            return null;
        }
        try {
            return mapper().readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            LogHandler.w("ClientResourceUtils", "turnJsonStringToMap " + e.getMessage());
            return null;
        }
    }

    public static Map<String, Object> turnJsonStringToMapByJson2Std(String json) {
        if (isEmptyString(json)) {
            return null;
        }
        // Follows the same null contract as turnJsonStringToMap, but parses with Json2Std and
        // returns null whenever Json2Std reports a non-map result.
        Json2Std json2Std = new Json2Std(json);
        return json2Std.isMap() ? json2Std.getResultMap() : null;
    }

    /** "a=1; b=2" */
    static String turnCookieListToString(List<NameValuePair> cookies) {
        // Null pairs and blank names are skipped, a null value is written as empty, and separators
        // appear only between written pairs; for example, [(a,1),(b,null),("",x)] gives "a=1; b=".
        if (cookies == null || cookies.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : cookies) {
            if (pair == null || isEmptyString(pair.getName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        return sb.toString();
    }

    public static boolean isRfcDefinedHeadField(String name) {
        // The check ignores case, so "Content-Type" matches; null never matches.
        return name != null && RFC_HEADERS.contains(name.toLowerCase(Locale.US));
    }

    public static String mimeTypeForFileName(String fileName) {
        String mimeType = null;
        if (fileName != null) {
            // Uses the text after the last dot, lower-cased, so "photo.JPG" looks up "jpg". When
            // there is no match or no dot, the JDK's name-based guess is tried, then
            // application/octet-stream.
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileName.substring(dot + 1).toLowerCase(Locale.US));
            }
            if (mimeType == null) {
                mimeType = URLConnection.guessContentTypeFromName(fileName);
            }
        }
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    /** 可见 ASCII 字符 0x20..0x7e，作为 Uri.encode 的不编码字符集 */
    public static String getCharsInASCII20To126() {
        // Appends the 95 characters from space (0x20) to '~' (0x7e), in order.
        StringBuilder sb = new StringBuilder();
        for (char c = 0x20; c <= 0x7e; c++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static void setAppLanguage(String language) {
        sAppLanguage = language;
    }

    /** 设备语言，如 "zh-CN" */
    public static String getMafAcceptLanguage() {
        // Returns the language alone when the locale has no country, for example "en"; otherwise
        // it joins language and country with a hyphen, for example "zh-CN".
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /** 应用设置的语言，未设置时为设备语言 */
    public static String getAppMafAcceptLanguage() {
        // Reads the volatile field once, so the check and the returned value agree.
        String language = sAppLanguage;
        return isEmptyString(language) ? getMafAcceptLanguage() : language;
    }

    /** 默认 User-Agent：包名/版本 与 系统信息 */
    public static String getMafUserAgent(Context context) {
        String versionName = "";
        try {
            // Lookup failures are swallowed, which leaves the version empty.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
        }
        // For example, package a.b at version 1.2 on Android 9 gives "a.b/1.2 (Linux; Android 9; "
        // followed by the model and ")".
        return context.getPackageName() + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    public static String appendUserAgent(String userAgent, String extra) {
        // If either part is blank, the other is returned unchanged, so no stray space is added.
        if (isEmptyString(userAgent)) {
            return extra;
        }
        if (isEmptyString(extra)) {
            return userAgent;
        }
        return userAgent + " " + extra;
    }

    public static String getPinpoint_TraceID() {
        // Produces 32 hex characters: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPinpoint_SpanID() {
        // Clearing the sign bit keeps the id between 0 and 2^63-1, so its decimal text never
        // starts with '-'.
        return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public static String getPinpoint_ProxyApp(String appName) {
        // A null app name becomes "".
        return appName == null ? "" : appName;
    }
}
