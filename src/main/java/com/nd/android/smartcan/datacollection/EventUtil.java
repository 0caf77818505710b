/*
 * Builds error-trace records and hands them to DataCollection as "middle" events under the given
 * module and action names. Every e overload ends in the Map form, which merges a system-info
 * snapshot with the caller's fields and serializes the whole map to JSON. The exception-aware
 * overload first gathers response status, headers and body from a ResourceException, the stack
 * trace, and the request URL and headers from a ClientResource. System info lives in one static
 * map that is filled once and then partly refreshed on each call.
 */
package com.nd.android.smartcan.datacollection;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;

public class EventUtil {

    private static final String TAG = "EventUtil";
    private static Map<String, Object> mSysInfo;

    public static final String TRACE_NAME = "appfactoryfile";

    /**
     * 记录错误信息
     *
     * @param simpleName class name
     * @param method     method name
     * @param error      错误信息
     */
    public static void e(Context context, String simpleName, String method,String error) {
        // Wraps the text under the key "msg", so error "timeout" becomes {"msg":"timeout"} before
        // sysInfo is added.
        Map<String, Object> errorInfo = new HashMap<String, Object>();
        errorInfo.put("msg", error);
        e(context,simpleName, method, errorInfo);
    }

    public static void e(Context context, String simpleName, String method, Map<String, Object> logs) {
        // A null map posts nothing at all.
        if (null == logs ) {
            return;
        }
        Map<String, Object> traceInfo = new HashMap<String, Object>();
        traceInfo.put("sysInfo", getSysInfo(context));
        // Caller keys are written after "sysInfo", so a caller entry named "sysInfo" replaces the
        // snapshot.
        traceInfo.putAll(logs);
        // Goes through the context-taking overload, which also replaces DataCollection's global
        // context whenever this context is non-null.
        DataCollection.methodTracing(context,simpleName, method, mapToJsonStr(traceInfo));
    }

    public static void e(final Context context, final String simpleName, final String method, Map<String, Object> logs, final Exception e, final ClientResource resource) {
        Map<String, Object> temp = new HashMap<String, Object>();
        if (null != e) {
            if (e instanceof ResourceException) {
                Map<String, Object> responseMap = new HashMap<String, Object>();
                // Headers and status are added only when the cause is a PerformException with a
                // response, and the body comes separately from ExtraErrorInfo. A ResourceException
                // can therefore yield an empty "response" map.
                if (e.getCause() != null && e.getCause() instanceof PerformException) {
                    PerformException caused = (PerformException) e.getCause();
                    HttpResponse response = caused.getResponse();
                    if (response != null) {
                        responseMap.put("header", Arrays.asList(response.getAllHeaders()));
                        responseMap.put("status", response.getStatusLine());
                    }
                }
                ExtraErrorInfo extraErrorInfo = ((ResourceException) e).getExtraErrorInfo();
                if (null != extraErrorInfo) {
                    responseMap.put("body", extraErrorInfo.getJson());
                }
                temp.put("response", responseMap);
            }
            // The stack trace is recorded for any non-null exception, not only for
            // ResourceException.
            temp.put("error", Log.getStackTraceString(e));
        }
        if (null != resource) {
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("url", resource.getURI());
            requestMap.put("headers", resource.getHeader());
            temp.put("request", requestMap);
        }
        if (null != logs) {
            // The caller's logs go in last, so keys such as "error" or "request" in logs override
            // the gathered values.
            temp.putAll(logs);
        }
        e(context,simpleName, method, temp);
    }

    /**
     * Does the same header and body extraction as e, without the status line; a null or
     * non-ResourceException returns an empty map.
     */
    public static Map<String,Object> getResponseFormException(Exception e) {
        Map<String, Object> errorInfo = new HashMap<String, Object>();
        if (null != e && e instanceof ResourceException) {
            if (e.getCause() != null && e.getCause() instanceof PerformException) {
                PerformException caused = (PerformException) e.getCause();
                if (caused.getResponse() != null) {
                    errorInfo.put("header", Arrays.asList(caused.getResponse().getAllHeaders()));
                }
            }
            ExtraErrorInfo extraErrorInfo = ((ResourceException) e).getExtraErrorInfo();
            if (null != extraErrorInfo) {
                errorInfo.put("body", extraErrorInfo.getJson());
            }
        }
        return errorInfo;
    }

    public static Map<String, Object> getSysInfo(Context context) {
        // App name, model, device id and version fields are read only on the first call. If that
        // call had a null context, those fields stay absent for every later call.
        if (null == mSysInfo) {
            mSysInfo = new ConcurrentHashMap<String, Object>();
            if (null != context) {
                String appName = SystemInfoUtil.getAppName(context);
                mSysInfo.put("appName", appName == null ? "" : appName);
                String model = SystemInfoUtil.getModel();
                mSysInfo.put("model", model == null ? "" : model);
                String deviceId = Tools.getPhoneIMEIorESN(context);
                mSysInfo.put("deviceId", deviceId == null ? "" : deviceId);
                String versionName = SystemInfoUtil.getVersionName(context);
                mSysInfo.put("versionName", versionName == null ? "" : versionName);
                mSysInfo.put("versionCode", SystemInfoUtil.getVersionCode(context));
            }
        }
        // Language and IP are refreshed on every call, and network state only when a context is
        // given. Because the same map is returned each time, earlier callers' references see these
        // updates.
        String defaultLanguage = SystemInfoUtil.getDefaultLanguage();
        mSysInfo.put("defaultLanguage", defaultLanguage == null ? "" : defaultLanguage);
        String ip = Tools.getHostIp();
        mSysInfo.put("ip", ip == null ? "" : ip);
        if (null != context) {
            String networkTypeName = SystemInfoUtil.getNetworkTypeName(context);
            mSysInfo.put("network", networkTypeName == null ? "" : networkTypeName);
            mSysInfo.put("isNetworkAvailable", Tools.isNetworkAvailable(context));
        }
        return mSysInfo;
    }

    private static String mapToJsonStr(Map<String, Object> map) {
        // If serialization fails, the error is logged and the empty default is returned instead of
        // an exception.
        String desc = "";
        try {
            desc = Json2Std.getObectMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "APF" + e.getMessage());
        }
        return desc;
    }
}
