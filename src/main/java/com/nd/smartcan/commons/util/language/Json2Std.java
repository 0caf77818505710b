/*
 * Wraps a pluggable JSON parser. A factory registered through setJson2StdFactory creates one
 * parser per instance, the constructor hands it the JSON text, and isMap, isValidJson,
 * getResultMap and getResultArray delegate to it. If no factory is set, the text is empty, or the
 * factory returns null, the wrapper holds no parser and these queries answer false or null.
 * getObectMapper returns the factory's Jackson mapper or a default one.
 */
package com.nd.smartcan.commons.util.language;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.language.IJson2Std;
import com.nd.smartcan.commons.utilsimp.language.IJson2StdFactory;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Json2Std {

    private IJson2Std mIJson2Std;
    private static String TAG = "Json2Std";

    /**
     * 设置json字符串
     *
     * @param pJsonStr json串
     */
    public Json2Std(String pJsonStr) {
        // The factory must be registered before construction. An instance built without one stays
        // empty even if a factory is set later.
        if (sJson2StdFactory == null) {
            Logger.e(TAG, "Json2StdFactory is null");
            return;
        }
        if (StringUtils.isEmpty(pJsonStr)) {
            return;
        }
        mIJson2Std = sJson2StdFactory.newIJson2Std();
        if (mIJson2Std != null) {
            mIJson2Std.setJsonString(pJsonStr);
        } else {
            Logger.e(TAG, "mJson2StdFactory.newIJson2Std() is null");
        }
    }

    private static IJson2StdFactory sJson2StdFactory;

    /**
     * Sets j son2 std.
     *
     * @param j the j
     *
     * @deprecated not support
     */
    @Deprecated
    public static void setIJson2Std(IJson2Std j) {
        Logger.w(TAG, "not support setIJson2Std(IJson2Std json2Std) method");
    }

    /**
     * 设置json转换实现类
     *
     * @param json2StdFactory the json 2 std factory
     */
    public static void setJson2StdFactory(IJson2StdFactory json2StdFactory) {
        sJson2StdFactory = json2StdFactory;
    }

    /**
     * 获取 ObjectMapper，工厂未提供时使用默认配置
     *
     * @return object mapper
     */
    public static ObjectMapper getObectMapper() {
        // A new default mapper is built on every call when the factory supplies none. It uses the
        // device's default time zone, ignores unknown properties when reading, and omits null
        // fields when writing.
        ObjectMapper objectMapper = sJson2StdFactory != null ? sJson2StdFactory.getObjectMapper() : null;
        if (objectMapper == null) {
            // 使用默认配置的ObjectMapper
            objectMapper = new ObjectMapper();
            // 设置时区 
            objectMapper.setTimeZone(TimeZone.getDefault());
            // 忽略未知属性
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        }

        return objectMapper;
    }

    /**
     * 判断是否为 Map
     *
     * @return boolean boolean
     */
    public boolean isMap() {
        if (mIJson2Std == null) return false;
        return mIJson2Std.isMap();
    }

    /**
     * 判断是否为Json
     *
     * @return boolean boolean
     */
    public boolean isValidJson() {
        if (mIJson2Std == null) return false;
        return mIJson2Std.isValidJson();
    }

    /**
     * 如果是 json对象 转化为 map<string,object>
     *
     * @return result map
     */
    public Map<String, Object> getResultMap() {
        if (mIJson2Std == null) return null;
        return mIJson2Std.getResultMap();
    }


    /**
     * 如果是 json数组 转化为 List<Object>
     *
     * @return result array
     */
    public List<Object> getResultArray() {
        if (mIJson2Std == null) return null;
        return mIJson2Std.getResultArray();
    }
}
