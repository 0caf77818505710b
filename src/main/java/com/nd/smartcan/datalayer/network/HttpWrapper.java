/*
 * Builds and sends one HTTP request through a ClientResource, and keeps the response for later
 * reads. Callers first set the URL, query fields, headers, a JSON or raw body, file uploads,
 * options and "${name}" bindings. They then call get, post, delete or sendRequest. exec asks
 * getHttpRequest to turn that state into a ClientResource: it substitutes bindings, appends the
 * query, copies headers, options and timeout, and attaches a body for POST. The status and error
 * flag are updated from the response, and getResponseString decodes the body once and caches it
 * for getJson2Std. uniqueIdentifier hashes the same URL, sorted body fields and headers into an
 * MD5 key, and only status, cached text and parsed result are cleared at the start of each exec.
 */
package com.nd.smartcan.datalayer.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.core.restful.ParamsType;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.internal.http.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP wrapper for network that other higher level objects can extend.
 */
public class HttpWrapper implements IHttpClientInterface {
    /**
     * Log tag shared by the android Log calls and Logger.
     */
    static final String TAG = "HttpWrapper";
    /**
     * Set by exec from getHttpRequest; prepareHeader writes into it, so it must be assigned before
     * that call.
     */
    private ClientResource mClientResource; // member for common interface
    /**
     * URL after placeholder substitution with the query string appended; uniqueIdentifier also
     * rebuilds it because it calls getHttpRequest.
     */
    private String mFinalUrl;
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Null until a request has returned, so the response getters return null before then.
     */
    private HttpResponse mRawResponse;
    private HttpEntity mEntity = null;
    /**
     * Stays -1 until the first exec, which sets it to 0 and then to the real code; it stays 0 when
     * handleRequest throws ResourceException.
     */
    private int mHttpStatus = -1;
    /**
     * Parallel to mUploadFileKey: entry i here is uploaded under key i there, and both uploadFile
     * overloads append to both lists.
     */
    private List<Object> mUploadFile = null;
    private List<String> mUploadFileKey = null;
    /**
     * Cache of the decoded body: null means not read yet, and "" means reading failed. exec and
     * sendRequest reset it.
     */
    private String mContentString = null;
    /**
     * Read timeout in milliseconds, 60 seconds by default; setTimeOut converts seconds to this
     * unit.
     */
    private int mTimeDelay = 60 * 1000;
    /**
     * Keys are stored already wrapped, e.g. bindArgument("id", 7) stores "${id}" -> 7, so
     * replaceStringWithArg can replace the key text directly.
     */
    private Map<String, Object> mBindMaps = null;
    private JSONObject mPostJson = new JSONObject();
    /**
     * When non-empty, makeHttpEntity sends this instead of mPostJson.
     */
    private String mPostBodyString = null;
    private String mUrl = "";
    /**
     * Chooses ParamsType.JSON (true) or ParamsType.FORM (false) for the ClientResource.
     */
    private boolean mJsonPost = true;
    public static final String MAF_BIZ_CONTEXT = "_maf_biz_context";
    public static final String MAF_HEADER = "_maf_header";
    public static final String SDP_BIZ_TYPE = "sdp-biz-type";

    /**
     * Overwritten by getHttpRequest on every request, so after get() it reads GET even if
     * setMethod chose another.
     */
    private HTTP_Method mHTTPMethod = HTTP_Method.GET;
    /**
     * Null until setOptions receives a non-null map; later calls merge into it rather than replace
     * it.
     */
    private Map<String, Object> mOptions = null;
    private Json2Std mJson2Std = null;
    private boolean mErrorFlag = false;
    /**
     * A HashMap, so query pairs come out in hash order, not insertion order.
     */
    private Map<String, String> mGetParam;
    private HashMap<String, String> mMimeMaps;
    /**
     * Only overwritten on failure, so after a later success getLastException still returns the
     * earlier error.
     */
    private ResourceException mLastResourceException;

    /**
     * Returns the given header map with sdp-biz-type added when a value is found. The value comes
     * first from the IBizContext named by the _maf_biz_context option, and only if that yields
     * nothing, from the _maf_header JSONObject option. A new map is created only when a value is
     * added, so a null header with no biz type found comes back as null.
     */
    public static Map<String, String> addBizType(Map<String, String> header, ClientResource clientResource) {
        if (clientResource == null) {
            Log.i(TAG, "addBizType: header is null");
            return header;
        } else {
            Map<String, Object> options = clientResource.getOptions();
            if (options != null && options.size() > 0) {
                // 如果包含biz_context即从biz_context中获取biz_type
                if (options.containsKey(MAF_BIZ_CONTEXT)) {
                    // The option value is the key under which BizContextManager holds the
                    // IBizContext.
                    String key = (String) options.get(MAF_BIZ_CONTEXT);
                    IBizContext iBizContext = BizContextManager.getInstance().getBizContext(key);
                    if (null != iBizContext) {
                        Map<String, String> bizHeaders = iBizContext.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
                        // 获得bizType
                        if (null != bizHeaders && bizHeaders.containsKey(SDP_BIZ_TYPE)) {
                            // Whatever the context holds is copied as is; unlike the _maf_header
                            // route below, an empty value is not skipped here.
                            String bizType = bizHeaders.get(SDP_BIZ_TYPE);
                            if (header == null) {
                                header = new HashMap<String, String>();
                            }
                            // 添加 sdp-biz-type header 到 需要的httpHeaders
                            header.put(SDP_BIZ_TYPE, bizType);
                            return header;
                        }
                    }
                }

                // Reached when there is no biz context, or its headers lack sdp-biz-type.
                if (options.containsKey(MAF_HEADER)) {
                    // The casts below throw when the option is not a JSONObject or the value is
                    // not a String; the catch logs this and returns the header unchanged.
                    try {
                        JSONObject maf_header = (JSONObject) options.get(MAF_HEADER);
                        if (null != maf_header && maf_header.has(SDP_BIZ_TYPE)) {
                            String bizType = (String) maf_header.get(SDP_BIZ_TYPE);
                            if (!TextUtils.isEmpty(bizType)) {
                                if (header == null) {
                                    header = new HashMap<String, String>();
                                }
                                header.put(SDP_BIZ_TYPE, bizType);
                                return header;
                            }
                        }
                    } catch (Exception ex) {
                        Log.i(TAG, "can not get biz-type from maf_header. exception: " + ex.getMessage());
                    }
                }

                // Options were present but neither route produced a value.
                return header;
            } else {
                Log.i(TAG, "addBizType: options is null or empty");
                return header;
            }
        }
    }

    // -------------------------------------------------------------------------
    // the callback when receivedResource
    // -------------------------------------------------------------------------
    public interface WrapperCallback {
        /**
         * Receives the wrapper itself so the callee can read status and body from it.
         */
        void callBack(HttpWrapper responseWrapper);
    }

    /**
     * Stored and returned through setCompleteBlock and getCompleteBlock.
     */
    private WrapperCallback mCompleteBlock;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * create http wrapper with string URL, default is "jsonPost=true"
     */
    public HttpWrapper(String url) {
        this(url, true);
    }

    /**
     * The URL is kept raw; "${name}" placeholders in it are substituted at request time by
     * getHttpRequest.
     */
    public HttpWrapper(String url, boolean jsonPost) {
        mUrl = url;
        mJsonPost = jsonPost;
    }

    public HttpWrapper(URI uri) {
        this(uri, true);
    }

    public HttpWrapper(URI uri, boolean jsonPost) {
        mUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + uri.getRawPath();
        if (uri.getRawQuery() != null) {
            mUrl = mUrl + "?" + uri.getRawQuery();
        }
        mJsonPost = jsonPost;
    }

    /**
     * create http wrapper with jsobject param, default is "jsonPost=true"
     *
     * @param params :
     */
    public HttpWrapper(Map<String, Object> params) {
        this(params, true);
    }

    /**
     * Expects the map's "url" entry as the URL string and its "param" entry as the body map.
     */
    public HttpWrapper(Map<String, Object> params, boolean jsonPost) {
        mUrl = (String) params.get("url");
        setPostJSONObject((Map<String, Object>) params.get("param"));
        mJsonPost = jsonPost;
    }

    /**
     * Charset used to decode a response whose Content-Type names none: the
     * "default_decode_charset" option converted with String.valueOf, or else ISO-8859-1.
     */
    private String getDefaultCharset() {
        String charset = "ISO-8859-1"; //HTTP规范服务器都采用这个编码
        if (null != mOptions) {
            Object obj = mOptions.get("default_decode_charset");
            if (null == obj) {
                return charset;
            } else {
                return String.valueOf(obj);
            }
        } else {
            return charset;
        }
    }

    /**
     * Builds the query string from mGetParam: each key and value is percent-encoded with
     * Uri.encode, and the values, but not the keys, get placeholder substitution first. Pairs are
     * joined with "&", so {q: "a b", n: "1"} gives "q=a%20b&n=1" in hash order. A null or empty
     * map gives "".
     */
    private String makeGetString() {

        String strget = "";
        if (null != mGetParam) {
            if (0 == mGetParam.size()) {
                return strget;
            }
            for (String key : mGetParam.keySet()) {
                String str = Uri.encode(key, "UTF-8") + "=" + Uri.encode(replaceStringWithArg(mGetParam.get(key)), "UTF-8");
                if (!StringUtils.isEmpty(str)) {
                    if (StringUtils.isEmpty(strget)) {
                        strget = str;
                    } else {
                        strget = strget + "&" + str;
                    }
                }
            }
        }
        return strget;
    }

    /**
     * Only one body source is used, checked in this order: uploads, then the raw string, then the
     * JSON object.
     */
    private void makeHttpEntity(ClientResource clientResource) {
        //generate http entity of post
        if (null != mUploadFile) {
            makeUploadRequest(clientResource);
        } else if (!StringUtils.isEmpty(mPostBodyString)) {
            clientResource.addField(replaceStringWithArg(mPostBodyString));
        } else if (mPostJson.length() != 0) {
            clientResource.addField(replaceStringWithArg(mPostJson.toString()));
        }
    }

    private String replaceStringWithArg(Object srcObj) {
        String strReplace;
        if (srcObj instanceof Map) {
            strReplace = new JSONObject((Map) srcObj).toString();
        } else if (srcObj instanceof List) {
            strReplace = new JSONArray((List) srcObj).toString();
        } else {
            strReplace = srcObj.toString();
        }

        if (null == mBindMaps || 0 == mBindMaps.size()) {
            return strReplace;
        }
        // Skips the loop when the text holds no placeholder marker at all.
        if (!strReplace.contains("${")) {
            return strReplace;
        }
        for (String key : mBindMaps.keySet()) {
            Object val = mBindMaps.get(key);
            if (val instanceof String) {
                // Plain replacement keeps surrounding quotes, so {"n":"${id}"} with id=7 becomes
                // {"n":"7"}.
                strReplace = strReplace.replace(key, (String) val);
            } else if (val instanceof Number) {
                strReplace = strReplace.replace(key, val.toString());
            } else if (val instanceof Map) {
                try {
                    String tmpStr = JsonUtils.map2jsonStr((Map) val);
                    strReplace = strReplace.replace("\"" + key + "\"", tmpStr).replace(key, tmpStr);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    Logger.w(HttpWrapper.class, "convert bind map value to string failed for " + msg);
                }
            } else if (val instanceof List) {
                try {
                    String tmpStr = JsonUtils.list2jsonStr((List) val);
                    strReplace = strReplace.replace("\"" + key + "\"", tmpStr).replace(key, tmpStr);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    Logger.w(HttpWrapper.class, "convert bind list value to string failed for " + msg);
                }
            } else if (val instanceof JSONObject || val instanceof JSONArray) {
                try {
                    String tmpStr = val.toString();
                    strReplace = strReplace.replace("\"" + key + "\"", tmpStr).replace(key, tmpStr);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    Logger.w(HttpWrapper.class, "convert bind list value to string failed for " + msg);
                }
            } else {
                // Values of other types leave their placeholder untouched.
                Logger.w(HttpWrapper.class, "unsupport bind value type!");
            }
        }
        return strReplace;
    }

    /**
     * add the fields of HTTP get method
     *
     * @param key  : the key of the field
     * @param data : the value of the field
     */
    public void addGetField(String key, String data) throws JSONException {
        if (null == mGetParam) {
            mGetParam = new HashMap<String, String>();
        }
        mGetParam.put(key, data);
    }

    /**
     * Add a Header field to the request
     *
     * @param key
     * @param value
     */
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Add a Header field to the request
     *
     * @param headers
     */
    public void addHeader(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    /**
     * Add the field of HTTP post json request
     *
     * @param fields
     * @throws JSONException
     */
    public void addPostDictionary(Map<String, Object> fields) throws JSONException {
        JSONObject newJsobject = JsonUtils.map2jsonObj(fields);
        Iterator<String> iter = newJsobject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            mPostJson.put(key, newJsobject.get(key));
        }
    }

    /**
     * add the key-value type postString of HTTP post method
     *
     * @param key  : the key of the field
     * @param data : the value of the field
     */
    public void addPostField(String key, String data) throws JSONException {
        // Like every addPostField overload, this adds to the JSON body and replaces any earlier
        // value under the same key.
        mPostJson.put(key, data);
    }

    public void addPostField(String key, long data) throws JSONException {
        mPostJson.put(key, data);
    }

    public void addPostField(String key, int data) throws JSONException {
        mPostJson.put(key, data);
    }

    public void addPostField(String key, JSONObject data) throws JSONException {
        mPostJson.put(key, data);
    }

    public void addPostField(String key, JSONArray data) throws JSONException {
        mPostJson.put(key, data);
    }

    /**
     * The list is wrapped in a JSONArray so it is sent as a JSON array value.
     */
    public void addPostField(String key, List<?> data) throws JSONException {
        JSONArray jsonValueList = new JSONArray(data);
        mPostJson.put(key, jsonValueList);
    }

    /**
     * Parses the JSON text with Json2Std and merges its result map into the body; null or empty
     * text does nothing.
     */
    public void addPostJsonMap(String data) throws JSONException {
        if (StringUtils.isEmpty(data)) return;
        Json2Std jsonResult = new Json2Std(data);

        addPostDictionary(jsonResult.getResultMap());
    }

    /**
     * Stores the value under "${argStr}". Null key or value is refused because ConcurrentHashMap
     * does not accept nulls, though the map itself is still created.
     */
    public void bindArgument(String argStr, Object argValue) {
        if (null == mBindMaps) {
            mBindMaps = new ConcurrentHashMap<String, Object>();
        }
        if (null == argStr || null == argValue) {
            Logger.w(TAG, "ConcurrentHashMap 的 key,value 都不能为空！");
            return;
        }
        String tmpStr = "${" + argStr + "}";
        mBindMaps.put(tmpStr, argValue);
    }

    /**
     * Empties the options in place; the map object stays, so later setOptions calls merge into it.
     */
    public void clearOptions() {
        if (null == mOptions) {
            return;
        }
        synchronized (this) {
            mOptions.clear();
        }
    }

    public void delBindArgument(String argStr) {
        if (null == mBindMaps) {
            return;
        }
        // The name is wrapped the same way bindArgument wrapped it, so the same plain name removes
        // the binding.
        String tmpStr = "${" + argStr + "}";
        mBindMaps.remove(tmpStr);
    }

    /**
     * Executes a request with method {@code DELETE} on the resource
     * represented by the reference URI.
     *
     * @return true if the request succeeded.
     */
    public boolean delete() {
        return exec(HTTP_Method.DELETE);
    }

    /**
     * Builds the request, copies headers, sends it and records the outcome; it returns true only
     * for a 2xx status. If getHttpRequest returns null, it returns false before status, caches or
     * error flag are touched. A 404 reply, for example, gets a ResourceException from
     * toResourceException, sets mErrorFlag and returns false.
     */
    protected boolean exec(HTTP_Method method) {
        Logger.d(this.getClass(), "exec start");

        mClientResource = getHttpRequest(method);
        if (null == mClientResource) {
            return false;
        }

        // prepare header
        prepareHeader();
        // Clears results of a previous request so the body cache and parsed JSON are not reused
        // for the new response.
        mHttpStatus = 0;
        mContentString = null;
        mJson2Std = null;
        try {
            mClientResource.addHeader("Accept", "application/json");
            if (null != mHTTPMethod) {
                // Only methods that OkHttp's HttpMethod check allows to carry a body get an output
                // set on the resource; the enum constant's name is passed as the method string.
                if (HttpMethod.permitsRequestBody(mHTTPMethod.toString())) {
                    mClientResource.setOutput(mHTTPMethod.toString());
                }
            }

            // handleRequest receives the enum's integer code, not its name.
            mRawResponse = mClientResource.handleRequest(method.getValue());
            mHttpStatus = mRawResponse.getStatusLine().getStatusCode();

            if (200 <= mHttpStatus && 300 > mHttpStatus) {
                mErrorFlag = false;
            } else {
                // The status-based exception may read and cache the body through
                // getResponseString.
                mLastResourceException = toResourceException(mHttpStatus, null);
                mErrorFlag = true;
            }
        } catch (ResourceException e) {
            mLastResourceException = e;
            mErrorFlag = true;
            Logger.w(this.getClass(), "exec end, e=" + e.getMessage());
        }

        Logger.d(this.getClass(), "exec end");
        return !mErrorFlag;
    }

    /**
     * Executes a request with method {@code GET} on the resource represented
     * by the reference URI.
     *
     * @return true if the request succeeded.
     */
    public boolean get() {
        return exec(HTTP_Method.GET);
    }

    public WrapperCallback getCompleteBlock() {
        return mCompleteBlock;
    }

    @Override
    public String getFinalUrl() {
        return mFinalUrl;
    }

    protected ClientResource getHttpRequest(HTTP_Method method) {
        String str_getString;

        if (null == method) {
            Logger.w(HttpWrapper.class, "HTTPMethod can not be null ");
            return null;
        }

        mHTTPMethod = method;
        String urlWithParams = replaceStringWithArg(mUrl);

        // get Method 拼接方式
        str_getString = makeGetString();
        if (!StringUtils.isEmpty(str_getString)) {
            if (!urlWithParams.contains("?")) {
                urlWithParams = urlWithParams + "?" + str_getString;
            } else {
                urlWithParams = urlWithParams + "&" + str_getString;
            }
        }

        mFinalUrl = urlWithParams;
        ClientResource clientResource = new ClientResource(mFinalUrl);

        // Options and bindings are handed to the resource as well, so it can use them itself.
        clientResource.setParamsType(mJsonPost ? ParamsType.JSON : ParamsType.FORM);
        clientResource.setOptions(mOptions);
        clientResource.bindArgument(mBindMaps);

        for (String key : mHeaders.keySet()) {
            clientResource.addHeader(key, mHeaders.get(key));
        }
        // mTimeDelay is already in milliseconds here.
        clientResource.setReadTimeout(mTimeDelay);
        try {
            switch (method) {
                case POST: {
                    // A body is attached only for POST and only when there is something to send;
                    // other methods get no body from this method.
                    if (mPostJson.length() > 0 || !StringUtils.isEmpty(mPostBodyString)
                            || (null != mUploadFile && mUploadFile.size() > 0)) {
                        Logger.i(HttpWrapper.class, "url:post request ");
                        makeHttpEntity(clientResource);
                    }
                    break;
                }
                case GET:
                case DELETE:
                case OPTIONS:
                case PATCH:
                case PUT:
                default:
                    break;
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.w(HttpWrapper.class, "getHttpRequest " + msg);
            return null;
        }
        return clientResource;
    }

    public HttpResponse getHttpResponse() {
        return mRawResponse;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    /**
     * Parses the cached response text once; exec and sendRequest reset it to null so the next call
     * parses the new response.
     */
    public Json2Std getJson2Std() {
        if (null == mJson2Std) {
            mJson2Std = new Json2Std(getResponseString());
        }
        return mJson2Std;
    }

    public ResourceException getLastException() {
        return mLastResourceException; // 返回上一次发生的异常
    }

    public HTTP_Method getMethod() {
        return mHTTPMethod;
    }

    /**
     * HEAD, OPTIONS, TRACE and DEPRECATED_GET_OR_POST have no branch and are reported as "POST".
     */
    @Override
    public String getMethodString() {
        if (mHTTPMethod == HTTP_Method.GET)
            return "GET";
        if (mHTTPMethod == HTTP_Method.POST)
            return "POST";
        if (mHTTPMethod == HTTP_Method.PUT)
            return "PUT";
        if (mHTTPMethod == HTTP_Method.PATCH)
            return "PATCH";
        if (mHTTPMethod == HTTP_Method.DELETE)
            return "DELETE";
        return "POST";
    }

    /**
     * Returns a shallow copy so callers cannot change the options in place, or null when none were
     * ever set.
     */
    public Map<String, Object> getOptions() {
        if (mOptions != null) {
            Map<String, Object> copy = new HashMap<String, Object>();
            copy.putAll(mOptions);
            return copy;
        }
        return null;
    }

    /**
     * Only the JSON body after substitution; a string set with setPostString is not part of this.
     */
    @Override
    public String getPostFields() {
        return replaceStringWithArg(mPostJson.toString());
    }

    /**
     * Builds a UTF-8 form body from the JSON fields: each top-level value passes through
     * replaceStringWithArg, so nested objects are sent as their JSON text. It returns null when
     * there are no fields or the encoding is rejected.
     */
    protected UrlEncodedFormEntity getPostFormEntity() throws JSONException {
        if (mPostJson.length() == 0) {
            return null;
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        //遍历json对象的key，利用key ,取value
        for (Iterator<String> it = mPostJson.keys(); it.hasNext(); ) {
            String key = it.next();// 获得key
            String value = replaceStringWithArg(mPostJson.get(key));

            BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key, value);
            nvps.add(basicNameValuePair);
        }
        try {
            return new UrlEncodedFormEntity(nvps, "utf-8");
        } catch (UnsupportedEncodingException e) {
            String msg = e.getMessage();
            Logger.w(HttpWrapper.class, "UnsupportedEncodingException thows:" + msg);
            return null;
        }
    }

    /**
     * Returns the substituted JSON body as a UTF-8 StringEntity, or null when the body is empty or
     * creating the entity fails.
     */
    protected StringEntity getPostJsonEntity() {
        if (mPostJson.length() == 0) {
            return null;
        }

        String jsonRst = replaceStringWithArg(mPostJson.toString());

        {
            try {
                return new StringEntity(jsonRst, "UTF-8");
            } catch (Exception e) {
                String msg = e.getMessage();
                Logger.w(HttpWrapper.class, "UnsupportedEncodingException thows:" + msg);
                return null;
            }
        }
    }

    /**
     * Wraps an HTTP status in a ResourceException. For 4xx and 5xx codes with a response entity,
     * the body is read through getResponseString, which also caches it for later readers, and is
     * parsed into ExtraErrorInfo. cause may be null; initCause then records no cause.
     */
    private ResourceException toResourceException(int httpStatus, Exception cause) {
        Status exCode = new Status(httpStatus);
        ExtraErrorInfo extraErrorInfo = null;
        if ((httpStatus >= 400 && httpStatus < 499) || (httpStatus >= 500 && httpStatus < 599)) {
            if (null != mRawResponse && null != mRawResponse.getEntity()) {
                String errorMsg = getResponseString();
                extraErrorInfo = ExtraErrorInfo.toObject(errorMsg);
            }
        }
        ResourceException result = new ResourceException(exCode);
        result.setExtraErrorInfo(extraErrorInfo);
        result.initCause(cause);
        return result;
    }

    @Override
    public boolean isError() {
        return mErrorFlag;
    }

    /**
     * Executes a request with method {@code POST} on the resource represented
     * by the reference URI.
     *
     * @return true if the request succeeded.
     */
    public boolean post() {
        return exec(HTTP_Method.POST);
    }

    /**
     * Copies every stored header onto the resource built by exec, so mClientResource must not be
     * null here.
     */
    protected void prepareHeader() {
        for (String key : mHeaders.keySet()) {
            mClientResource.addHeader(key, mHeaders.get(key));
        }
    }

    /**
     * Sends with the method named by the "http_method" option, matched case-insensitively by name,
     * or with the current mHTTPMethod when the option is absent, not a String or not a known name.
     * The body is read right away so it is cached before returning. The result is success(), i.e.
     * true only for a 2xx status.
     */
    @Override
    public boolean sendRequest() {
        mContentString = null;
        mJson2Std = null;

        long t1 = System.currentTimeMillis();

        HTTP_Method method = HTTP_Method.GET;
        if (null != mOptions) {
            Object methodObj = mOptions.get("http_method");
            if (null != methodObj) {
                if (methodObj instanceof String) {
                    method = HTTP_Method.forValue((String) methodObj);
                    if (null != method) {
                        mHTTPMethod = method;
                    }
                }
            }
        }
        exec(mHTTPMethod);
        getResponseString();
        long span = System.currentTimeMillis() - t1;
        Logger.d(this.getClass(), "handleRequest end, time=" + span + "ms");
        return success();
    }

    public void setCompleteBlock(WrapperCallback completeBlock) {
        mCompleteBlock = completeBlock;
    }

    /**
     * Whether the Post Request is sent with JSON or URL_ENCODE , Default is
     * JSON.
     */

    public void setJsonPost(boolean jsonPost) {
        mJsonPost = jsonPost;
    }

    /**
     * Matches names case-insensitively; any other name leaves the current method unchanged.
     */
    @Override
    public void setMethod(String method) {
        if (method.equalsIgnoreCase("get")) {
            mHTTPMethod = HTTP_Method.GET;
        } else if (method.equalsIgnoreCase("post")) {
            mHTTPMethod = HTTP_Method.POST;
        } else if (method.equalsIgnoreCase("put")) {
            mHTTPMethod = HTTP_Method.PUT;
        } else if (method.equalsIgnoreCase("patch")) {
            mHTTPMethod = HTTP_Method.PATCH;
        } else if (method.equalsIgnoreCase("delete")) {
            mHTTPMethod = HTTP_Method.DELETE;
        }
    }

    /**
     * Null is refused with a warning and leaves the current method in place.
     */
    public void setMethod(HTTP_Method method) {
        if (null == method) {
            Logger.w(HttpWrapper.class, "setMethod HTTPMethod can not be null ");
            return;
        }
        mHTTPMethod = method;
    }

    // -------------------------------------------------------------------------
    // setters / getters
    // -------------------------------------------------------------------------

    public void setOptions(Map<String, Object> options) {
        if (null != options) {
            Log.d(TAG, "[setOptions] options[_maf_no_authorization]=" + options.get("_maf_no_authorization"));
        } else {
            Log.d(TAG, "[setOptions] options is null");
        }
        if (null != options) {
            if (null == mOptions) {
                mOptions = new HashMap<String, Object>();
            }
            mOptions.putAll(options);
        }
    }

    /**
     * Stored only; request building in this class reads mPostJson, mPostBodyString and the upload
     * lists instead.
     */
    public void setPostEntity(HttpEntity postEntity) {
        mEntity = postEntity;
    }

    public void setPostJsonArray(JSONArray postJsonArray) {
    }

    /**
     * Replaces the whole JSON body, dropping fields added earlier.
     */
    public void setPostJSONObject(JSONObject jsObject) {
        mPostJson = jsObject;
    }

    public void setPostJSONObject(Map<String, Object> params) {
        mPostJson = new JSONObject(params);
    }

    /**
     * A JSONObject is used as is; anything else goes through JsonUtils.obj2json and is parsed into
     * a new object. If either step throws, the previous body is kept and a warning is logged.
     */
    @Override
    public void setPostFields(Object fields) {
        try {
            mPostJson = fields instanceof JSONObject ? (JSONObject) fields : new JSONObject(JsonUtils.obj2json(fields));
        } catch (Exception e) {
            Logger.w(TAG, "setPostFields: " + e.getMessage());
        }
    }

    @Override
    public void bindArgument(Map<String, Object> arguments) {
        if (arguments != null) {
            for (Map.Entry<String, Object> entry : arguments.entrySet()) {
                bindArgument(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * the string argument of post method, if it is set,
     * it overrides the json object in post method.
     */
    public void setPostString(String postString) {
        mPostBodyString = postString;
    }

    /**
     * Seconds are turned into milliseconds for the read timeout, e.g. 30 becomes 30000.
     */
    public void setTimeOut(int second) {
        mTimeDelay = second * 1000;
    }

    /**
     * Checks only the status code: 200 through 299 is true, and -1 or 0 from a failed or missing
     * request is false.
     */
    public boolean success() {
        return (mHttpStatus >= 200 && mHttpStatus < 300);
    }

    /**
     * Looks up the text after the last dot, case-sensitively, in a table built on first use:
     * "photo.jpg" gives image/jpeg, while "photo.JPG", "README" or an unknown extension give
     * application/octet-stream.
     */
    protected String mimeTypeForFileName(String fileName) {
        if (null == mMimeMaps) {
            mMimeMaps = new HashMap<String, String>();
            mMimeMaps.put("png", "image/png");
            mMimeMaps.put("jpg", "image/jpeg");
            mMimeMaps.put("jpeg", "image/jpeg");
            mMimeMaps.put("bmp", "image/bmp");
            mMimeMaps.put("gif", "image/gif");
            mMimeMaps.put("ico", "image/ico");
            mMimeMaps.put("tif", "image/tiff");
            mMimeMaps.put("tiff", "image/tiff");
            mMimeMaps.put("cur", "image/ico");

            mMimeMaps.put("txt", "text/plain");
            mMimeMaps.put("html", "text/html");
            mMimeMaps.put("htm", "text/html");

            mMimeMaps.put("doc", "application/msword");
            mMimeMaps.put("docx", "application/msword");
            mMimeMaps.put("pdf", "application/pdf");
        }
        int iPos = fileName.lastIndexOf(".");
        if (iPos == -1) {
            return "application/octet-stream";
        }
        String key = mMimeMaps.get(fileName.substring(iPos + 1));
        if (null == key) {
            return "application/octet-stream";
        }

        return key;
    }

    public String uniqueIdentifier() {
        return uniqueIdentifier(null, null);
    }

    /**
     * 返回用于唯一标识去重的字段
     *
     * @param uniqueExcludeParams 唯一性不关心的参数名列表
     * @param httpHeaders 用于做唯一标识的httpHeader参数
     * @return
     */
    public String uniqueIdentifier(List<String> uniqueExcludeParams, Map<String, String> httpHeaders) {
        String urlWithParams = replaceStringWithArg(mUrl);
        String str_getString = makeGetString();


        if (!StringUtils.isEmpty(str_getString)) {
            if (!urlWithParams.contains("?")) {
                urlWithParams = urlWithParams + "?" + str_getString;
            } else {
                urlWithParams = urlWithParams + "&" + str_getString;
            }
        }

        if (uniqueExcludeParams != null) {
            for (String excludeParam : uniqueExcludeParams) {
                Pattern excludePattern = Pattern.compile(excludeParam + "=[^&]*");
                Matcher excludeMatcher = excludePattern.matcher(urlWithParams);
                while (excludeMatcher.find()) {
                    urlWithParams = urlWithParams.replace(excludeMatcher.group(0), "");
                }
            }
        }

        if (0 != mPostJson.length()) {
            int length = mPostJson.length(); // 获取json的长度
            String[] keyArr = new String[length];
            Iterator<String> iter = mPostJson.keys();
            int i = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                keyArr[i++] = key;
            }
            // Sorting makes the key independent of the order in which the JSONObject returns its
            // keys.
            Arrays.sort(keyArr, String.CASE_INSENSITIVE_ORDER); // 要求一个字符串数组按字母顺序排列，调用sort()方法即可。

            try {
                for (i = 0; i < length; ++i) {
                    // exclude params
                    if (uniqueExcludeParams != null && uniqueExcludeParams.contains(keyArr[i])) {
                        continue;
                    }

                    if (mPostJson.get(keyArr[i]) != null) {
                        urlWithParams += "&" + keyArr[i] + "=" + replaceStringWithArg(mPostJson.get(keyArr[i]));
                    }
                }
            } catch (JSONException e) {
                String msg = e.getMessage();
                Logger.w(HttpWrapper.class, "uniqueIdentifier encounter json error: " + msg);
            }
        }

        if (!StringUtils.isEmpty(mPostBodyString)) {
            urlWithParams += "&" + replaceStringWithArg(mPostBodyString);
        }

        // The resource is built only so addBizType can read its options; it is not sent.
        ClientResource clientResource = getHttpRequest(mHTTPMethod);
        // 给header中添加biz-type
        Map<String, String> bizHeaders = addBizType(httpHeaders, clientResource);
        // 将biz-type拼接到唯一标示后边
        if (null != bizHeaders && bizHeaders.size() > 0) {
            String[] keyArr = bizHeaders.keySet().toArray(new String[]{});
            Arrays.sort(keyArr, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < keyArr.length; ++i) {
                // exclude params
                if (uniqueExcludeParams != null && uniqueExcludeParams.contains(keyArr[i])) {
                    continue;
                }

                if (bizHeaders.get(keyArr[i]) != null) {
                    urlWithParams += "&" + keyArr[i] + "=" + bizHeaders.get(keyArr[i]);
                    Log.i(TAG, "the unique String: " + urlWithParams);
                }
            }
        }

        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
        // text.
        byte[] abytes = urlWithParams.getBytes();
        return StringUtils.getMD5(abytes);
    }

    /**
     * Sets a multipart Content-Type whose boundary is a fixed prefix plus a random UUID, so each
     * call gets a new boundary. Non-empty JSON fields are added as one field, then each upload is
     * added under its key, or under the file name when the key is null. Bitmaps are first written
     * to a file named after the current milliseconds, a relative path resolved against the process
     * working directory.
     */
    protected void makeUploadRequest(ClientResource clientResource) {
        String boundary = "--www.nd.com--" + UUID.randomUUID().toString();
        clientResource.addHeader("Connection", "Keep-Alive");
        clientResource.addHeader("Content-Type", "multipart/form-data;"
                + "boundary=" + boundary);

        if (mPostJson.length() != 0) {
            clientResource.addField(mPostJson);
        }

        if (null != mUploadFile) {
            for (int i = 0; i < mUploadFile.size(); i++) {
                Object item = mUploadFile.get(i);
                String fileName;
                File file;

                if (item instanceof Bitmap) {
                    fileName = String.valueOf(System.currentTimeMillis()) + ".png";

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    file = new File(fileName);
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        ((Bitmap) item).compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (FileNotFoundException e) {
                        Logger.w(this.getClass(), "" + e.getMessage());
                        throw new IllegalStateException(e);
                    } catch (IOException e) {
                        Logger.w(this.getClass(), "" + e.getMessage());
                        throw new IllegalStateException(e);
                    } finally {
                        if (null != bos) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                Logger.w(this.getClass(), "" + e.getMessage());
                            }
                        }
                    }
                } else {
                    // Any other item is treated as a path via toString(). A part without a key
                    // uses the file's own name.
                    file = new File(item.toString());
                    fileName = file.getName();
                }
                // Index i is valid because both uploadFile overloads append to both lists
                // together.
                String fileKey = mUploadFileKey.get(i);
                clientResource.addField(null != fileKey ? fileKey : fileName, file);
            }
        }
    }

    /**
     * Queues a file path for a multipart POST; each call adds one more file, and a null key means
     * the file name is used.
     */
    public void uploadFile(String filePath, String fileKey) {
        // 上传多个文件
        if (null == mUploadFile) {
            mUploadFile = new ArrayList<Object>();
        }
        mUploadFile.add(filePath);

        if (null == mUploadFileKey) {
            mUploadFileKey = new ArrayList<String>();
        }
        mUploadFileKey.add(fileKey);
    }

    /**
     * Queues a bitmap for upload; it is written to a file only when the request is built.
     */
    public void uploadFile(Bitmap map, String fileKey) {
        // 上传多个文件
        if (null == mUploadFile) {
            mUploadFile = new ArrayList<Object>();
        }
        mUploadFile.add(map);
        if (null == mUploadFileKey) {
            mUploadFileKey = new ArrayList<String>();
        }
        mUploadFileKey.add(fileKey);
    }

    /**
     * Decodes the body once and caches it: the charset comes from the entity's Content-Type, or
     * getDefaultCharset when none is given. Any failure caches "", so later calls return ""
     * without retrying. For a non-repeatable entity this read consumes the stream, so
     * getResponseByte and getResponseInputStream read nothing useful afterwards.
     */
    public String getResponseString() {
        Logger.d(this.getClass(), "getResponseString start");
        if (mContentString != null) {
            return mContentString;
        }
        if (null == mRawResponse) {
            return null;
        }
        try {
            String mCharset = EntityUtils.getContentCharSet(mRawResponse.getEntity());
            if (StringUtils.isEmpty(mCharset)) {
                mCharset = getDefaultCharset();
            }
            mContentString = EntityUtils.toString(mRawResponse.getEntity(), mCharset);
        } catch (Exception e) {
            String msg = e.getMessage();
            Logger.w(HttpWrapper.class, "getResponseString, e=" + msg);
            mContentString = "";
        }
        Logger.d(this.getClass(), "getResponseString end");
        return mContentString;
    }

    /**
     * Copies the entity stream into a new array one byte at a time on each call, without caching;
     * it returns null with no response or after a read error.
     */
    public byte[] getResponseByte() {
        byte[] mResponseBytes = null;
        if (null == mRawResponse) {
            return null;
        }
        try {
            InputStream is = mRawResponse.getEntity().getContent();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                os.write(ch);
            }
            mResponseBytes = os.toByteArray();
            os.close();
        } catch (IllegalStateException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        } catch (IOException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        }
        return mResponseBytes;
    }

    /**
     * Returns the entity's content stream directly, or null when there is no response or getting
     * it failed.
     */
    public InputStream getResponseInputStream() {
        InputStream is = null;
        if (null == mRawResponse) {
            return null;
        }
        try {
            is = mRawResponse.getEntity().getContent();
        } catch (IllegalStateException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        } catch (IOException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        }
        return is;
    }

    public Header[] getResponseHeader(final String key) {
        // Requires a response; mRawResponse is null before the first request completes.
        return mRawResponse.getHeaders(key);
    }

    /**
     * Object form of the cached parse; use getlRetrievedJson when the body is a JSON array.
     */
    public Map<String, Object> getRetrievedJson() {
        Json2Std json2Std = getJson2Std();
        return json2Std.getResultMap();
    }

    public int getStatusCode() {
        return mHttpStatus;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Object> getlRetrievedJson() {
        Json2Std json2Std = getJson2Std();
        return json2Std.getResultArray();
    }

    // -------------------------------------------------------------------------
    // HTTP methods with their integer codes
    // -------------------------------------------------------------------------
    public enum HTTP_Method {
        DEPRECATED_GET_OR_POST(-1),
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3),
        HEAD(4),
        OPTIONS(5),
        TRACE(6),
        PATCH(7);

        /**
         * Has no initializer on purpose: constants are built before static initializers run, so an
         * initializer would replace the map the constructors just filled; getMappings creates it
         * on first use instead.
         */
        private static SparseArray<HTTP_Method> mappings;
        private int intValue;

        HTTP_Method(int value) {
            intValue = value;
            // An enum constructor may not read a non-constant static field directly, so
            // registration goes through the static getMappings method.
            getMappings().put(value, this);
        }

        public static HTTP_Method forValue(int value) {
            // Returns null for a code no constant uses, e.g. 8.
            return getMappings().get(value);
        }

        /**
         * Matches constant names case-insensitively, so "patch" gives PATCH; an unknown name gives
         * null, which sendRequest treats as "keep the current method".
         */
        public static HTTP_Method forValue(String name) {
            for (HTTP_Method method : values()) {
                if (StringUtils.equalsIgnoreCase(method.toString(), name)) {
                    return method;
                }
            }
            return null;
        }

        private static synchronized SparseArray<HTTP_Method> getMappings() {
            if (mappings == null) {
                mappings = new SparseArray<HTTP_Method>();
            }
            return mappings;
        }

        public int getValue() {
            return intValue;
        }
    }
}
