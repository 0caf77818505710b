package com.nd.smartcan.core.restful;

import android.annotation.TargetApi;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the fields of a server error body: code, message, request and host ids, server time,
 * detail, cause, the raw JSON text and a map of any other keys. toObject builds one from a
 * response string. It routes each known JSON key to its private setter and every other key into
 * the extra map. The constructors fill the fields directly instead and leave the raw JSON empty.
 */
public class ExtraErrorInfo {
    private static final String TAG = "ExtraErrorInfo";
    private Map<String, Object> mExInfo;
    /**
     * Text fields start as empty strings, so a default instance or one parsed from non-JSON text
     * reports "" rather than null. The constructors store whatever they are given, including null.
     */
    private String mCode = "";
    private String mMessage = "";
    private String mID = "";
    private String mHost = "";
    private String mServerTime = "";
    private String mDetail = "";
    private String mCause = "";
    private String mJson = "";

    /**
     * Maf409ErrorHandlerInterceptor compares the parsed code against this value before reporting
     * the error to the security delegate.
     */
    public static final String ERROR_CLIENT_NOT_MATCH="MAF/CLIENT_NOT_MATCH";

    public ExtraErrorInfo() {

    }

    public ExtraErrorInfo(String _code, String _message, String _ID, String _host, String _serverTime, Map<String, Object> _exInfo) {
        // Leaves detail empty and cause null.
        this(_code, _message, _ID, _host, _serverTime, "", null, _exInfo);
    }

    public ExtraErrorInfo(String _code, String _message, String _ID, String _host, String _serverTime, String detail, String cause, Map<String, Object> _exInfo) {
        mCode = _code;
        mMessage = _message;
        mID = _ID;
        mHost = _host;
        mServerTime = _serverTime;
        // The caller's map is kept by reference.
        this.mExInfo = _exInfo;
        mDetail = detail;
        mCause = cause;
    }

    /**
     * Creates the map lazily, so getExInfo has to cope with a null map when no unknown keys were
     * seen.
     */
    private void addExInfo(String name, Object value) {
        if (null == this.mExInfo) {
            this.mExInfo = new HashMap<String, Object>();
        }
        this.mExInfo.put(name, value);
    }

    public String getCause() {
        return this.mCause;
    }

    public final String getCode() {
        return this.mCode;
    }

    public String getDetail() {
        return this.mDetail;
    }

    public final Object getExInfo(String key) {
        if (this.mExInfo == null) {
            return null;
        }
        return this.mExInfo.get(key);
    }

    public final String getHost() {
        return this.mHost;
    }

    public final String getID() {
        return this.mID;
    }

    public String getJson() {
        return this.mJson;
    }

    public final String getMessage() {
        return this.mMessage;
    }

    public final String getServerTime() {
        return this.mServerTime;
    }

    private void setCode(String message) {
        this.mCode = message;
    }

    public void setCause(String cause) {
        this.mCause = cause;
    }

    public void setDetail(String detail) {
        this.mDetail = detail;
    }

    private void setHost(String host) {
        this.mHost = host;
    }

    private void setID(String iD) {
        this.mID = iD;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    private void setMessage(String message) {
        this.mMessage = message;
    }

    private void setServerTime(String serverTime) {
        this.mServerTime = serverTime;
    }

    @TargetApi(value = 9)
    public static ExtraErrorInfo toObject(String content) {
        ExtraErrorInfo errorInfo = new ExtraErrorInfo();
        // The raw text is stored before parsing, so getJson returns it even when parsing fails.
        errorInfo.setJson(content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.equals("code")) {
                    errorInfo.setCode(jsonObject.getString(key));
                } else if (key.equals("message")) {
                    errorInfo.setMessage(jsonObject.getString(key));
                } else if (key.equals("request_id")) {
                    errorInfo.setID(jsonObject.getString(key));
                } else if (key.equals("host_id")) {
                    errorInfo.setHost(jsonObject.getString(key));
                } else if (key.equals("server_time")) {
                    errorInfo.setServerTime(jsonObject.getString(key));
                } else if (key.equals("detail")) {
                    errorInfo.setDetail(jsonObject.getString(key));
                } else if (key.equals("cause")) {
                    errorInfo.setCause(jsonObject.getString(key));
                } else {
                    // Any key outside the seven known names is kept with its parsed value. For
                    // example, "errors" holding an array is returned as that array by
                    // getExInfo("errors").
                    errorInfo.addExInfo(key, jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            // A JSONException, whether from non-JSON text or from a value read partway through,
            // only logs a warning. Fields set before it stay, and the rest keep their defaults.
            Logger.w(TAG, "服务端返回错误信息非JSON格式:" + content);
        }
        return errorInfo;
    }
}
