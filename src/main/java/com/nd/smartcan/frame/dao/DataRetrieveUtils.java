/*
 * Adapts data-layer retrieval callbacks into string-based callbacks for an
 * IJSDataRetrieveListener. The wrappers built by getDataRetrieveListener and
 * getListRetrieveListener forward each event and turn its payload into text. Single objects and
 * map values are converted by a static IDataRetrieveUtils, which must first be installed through
 * setIDataRetrieveUtils; until then objectToString returns an empty string for every object. Lists
 * are joined into bracketed text by convertListToString, and extra maps become JSON objects. All
 * callers share the one static converter.
 */
package com.nd.smartcan.frame.dao;

import android.os.Handler;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frameimp.dao.IDataRetrieveUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据获取工具 使用IDataRetrieveUtils，通过setIDataRetrieveUtils方法设置
 * 将含对象的Map转换为String SDK里面并不通用，设置进来，SDK使用IDataRetrieveUtils，不操作任何逻辑
 */
@SuppressWarnings("deprecation")
@Deprecated
public class DataRetrieveUtils {
    private static String TAG = DataRetrieveUtils.class.getSimpleName();
    /**
     * Converter shared by every wrapper and by turnObjMapToString; it stays null until
     * setIDataRetrieveUtils is called.
     */
    private static IDataRetrieveUtils sDataRetrieveUtils;

    /**
     * @param list 字符串队列
     * @return java.util.List<String> 转换为 json数组的 字符串
     */
    public static String convertListToString(List<String> list) {
        // A null list yields null rather than "[]", while an empty list yields "[]".
        String ret = null;
        if (list != null) {
            JSONArray jsonArray = new JSONArray();
            // Elements are appended as they are, without quoting or escaping, so the list
            // {"{\"x\":1}", "2"} gives [{"x":1},2].
            StringBuilder sb = new StringBuilder("[");
            for (String o : list) {
                sb.append(o);
                sb.append(",");
            }
            // The trailing comma is removed only when at least one element was appended; for an
            // empty list the builder holds just "[" and deleting would drop the bracket.
            if(!list.isEmpty()){
                sb.deleteCharAt(sb.length()-1);
            }
            ret = sb.append("]").toString();
        }
        return ret;

    }

    /**
     * 包装为IDataRetrieveListener
     * 
     * @param jsListener IJSDataRetrieveListener
     * @return IDataRetrieveListener
     */
    public static IDataRetrieveListener getDataRetrieveListener(final IJSDataRetrieveListener jsListener) {
        // Every callback checks for a null jsListener, so a null listener produces a wrapper that
        // does nothing; single-object results carry no extra map, so an empty string is passed in
        // its place.
        return new IDataRetrieveListener() {

            @Override
            public void done() {
                if (jsListener != null) {
                    jsListener.done();
                }
            }

            @Override
            public void onCacheDataRetrieve(Object cacheData, boolean isSynching) {

                if (jsListener != null) {
                    jsListener.onCacheDataRetrieve(objectToString(cacheData), "", isSynching);
                }
            }

            @Override
            public void onException(Exception exception) {
                if (jsListener != null) {
                    jsListener.onException(exception);
                }
            }

            @Override
            public void onServerDataRetrieve(Object serverData) {
                if (jsListener != null) {
                    jsListener.onServerDataRetrieve(objectToString(serverData), "");
                }
            }

            @Override
            public Handler getCallBackLooperHandler() {
                return null;
            }
        };
    }

    public static IListDataRetrieveListener getListRetrieveListener(final IJSDataRetrieveListener jsListener) {
        return new IListDataRetrieveListener<String>() {

            @Override
            public void done() {
                if (jsListener != null) {
                    jsListener.done();
                }
            }

            @Override
            public void onCacheDataRetrieve(List<String> myListCacheData, Map<String, Object> extraMap,
                    boolean isSynching) {
                // The list and the extra map are converted separately; a null extraMap becomes
                // "{}".
                if (jsListener != null) {
                    jsListener.onCacheDataRetrieve(convertListToString(myListCacheData),
                            turnObjMapToString(extraMap), isSynching);
                }
            }

            @Override
            public void onException(Exception exception) {
                if (jsListener != null) {
                    jsListener.onException(exception);
                }
            }

            @Override
            public void onServerDataRetrieve(List<String> myListCacheData,
                    Map<String, Object> extraMap) {
                if (jsListener != null) {
                    jsListener.onServerDataRetrieve(convertListToString(myListCacheData),
                            turnObjMapToString(extraMap));
                }
            }

            @Override
            public Handler getCallBackLooperHandler() {
                return null;
            }
        };
    }

    public static String objectToString(Object obj) {
        // With no converter installed, any object, null included, converts to an empty string.
        if (sDataRetrieveUtils == null) {
            return "";
        }
        return sDataRetrieveUtils.objectToString(obj);
    }

    public static void setIDataRetrieveUtils(IDataRetrieveUtils dataRetrieveUtils) {
        sDataRetrieveUtils = dataRetrieveUtils;
    }

    /**
     * Every map value goes through objectToString, so each JSON value is a string. A null map
     * yields "{}", and a JSONException ends the loop while keeping the entries put before it.
     */
    public static String turnObjMapToString(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            try {
                for (String key : map.keySet()) {
                    jsonObject.put(key, objectToString(map.get(key)));
                }
            } catch (JSONException e) {
                Logger.w(TAG, "" + e.getMessage());
            }
        }
        return jsonObject.toString();
    }
}
