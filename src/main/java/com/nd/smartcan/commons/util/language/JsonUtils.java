package com.nd.smartcan.commons.util.language;

import android.annotation.SuppressLint;

import com.nd.smartcan.commons.utilsimp.language.IJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换工具类，委托给已设置的实现类
 */
@SuppressLint("SimpleDateFormat")
public class JsonUtils {

    /**
     * Static-only class.
     */
    private JsonUtils() {
    }

    /**
     * A single delegate shared process-wide. Until one is set, every method returns null without
     * parsing, so callers cannot tell "not configured" from a null result.
     */
    private static IJsonUtils mIJsonUtils;

    /**
     * 设置json转换实现类
     * @param json
     */
    public static void setJsonUtils(IJsonUtils json) {
        // Passing null puts the class back into that unconfigured state.
        mIJsonUtils = json;
    }

    /**
     * json转换成pojo对象 .
     *
     * @param <T>         指定转换类型
     * @param json        json字符串
     * @param valueType   the value type
     * @return T对象 t
     * @throws IOException IO异常
     */
    public static <T> T json2pojo(String json, Class<T> valueType) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.json2pojo(json, valueType);
    }


    /**
     * 使用泛型方法，把 json 字符串转换为相应的 JavaList 对象 . List<?>
     *
     * @param json json字符串
     * @return list list
     * @throws IOException IO异常
     */
    public static List<?> json2list(String json) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.json2list(json);
    }

    /**
     * 使用泛型方法，把 json 字符串转换为相应的 T 对象JavaList对象 . List<T>
     *
     * @param json        json字符串
     * @param valueType   the value type
     * @return 对象 list list
     * @throws Exception the exception
     */
    public static <T> List<T> json2list(String json, Class<T> valueType) throws Exception {
        // Unlike the other methods, this one declares the broad Exception.
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.json2list(json, valueType);
    }

    /**
     * 将Map<String, T>转换成json字符串 .
     *
     * @param <T> the type parameter
     * @param map the map
     * @return json字符串 string
     * @throws IOException IO异常
     */
    public static <T> String map2jsonStr(Map<String, T> map) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.map2jsonStr(map);
    }

    /**
     * 将List<T>转换成json字符串 .
     *
     * @param <T>  the type parameter
     * @param list List对象
     * @return json字符串 string
     * @throws IOException IO异常
     */
    public static <T> String list2jsonStr(List<T> list) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.list2jsonStr(list);
    }

    /**
     * 将 Map<String, T> 转换成 JSONObject.
     *
     * @param <T> the type parameter
     * @param map the map
     * @return JSON对象 json object
     * @throws JSONException the json exception
     */
    public static <T> JSONObject map2jsonObj(Map<String, T> map) throws JSONException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.map2jsonObj(map);
    }

    /**
     * 将Map<String, ?>转换成pojo对象 .
     *
     * @param <T>       指定转换类型
     * @param map       Map对象
     * @param valueType 指定转换类型
     * @return the t
     */
    public static <T> T map2pojo(Map map, Class<T> valueType) {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.map2pojo(map, valueType);
    }

    /**
     * 将 json 字符串转换为 T 对象 Map<String, T>.
     *
     * @param json        json字符串
     * @param valueType   the value type
     * @return T对象 map
     * @throws IOException IO异常
     */
    public static <T> Map<String, T> json2map(String json, Class<T> valueType) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.json2map(json, valueType);
    }

    /**
     * 将 json 字符串转换为 T 对象 Map<String, T>.
     *
     * @param json json字符串
     * @return T对象 map
     * @throws IOException IO异常
     */
    public static <T> Map<String, Object> json2map(String json) throws IOException {
        // T is not used; the values come back as Object.
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.json2map(json);
    }

    /**
     * Obj to json string.
     *
     * @param object the object
     * @return the string
     * @throws IOException the io exception
     */
    public static String obj2json(Object object) throws IOException {
        if (mIJsonUtils == null) return null;
        return mIJsonUtils.obj2json(object);
    }
}
