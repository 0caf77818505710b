/*
 * Converts between JSON text, maps, lists, org.json objects and POJOs through one Jackson
 * ObjectMapper per instance. Every method gets the mapper through getObjectMapper, so it is
 * configured before the first conversion; the typed list and map readers parse into plain maps
 * first and then convert each value with map2pojo.
 */
package com.nd.smartcan.commons.utilsimp.language;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 相关属性助手类
 *
 */
@SuppressLint("SimpleDateFormat")
public class JsonUtilsImp implements IJsonUtils {

    private volatile ObjectMapper objectMapper;

    private ObjectMapper getObjectMapper() {
        init();
        return objectMapper;
    }

    private void init() {
        if (objectMapper == null) {
            synchronized (JsonUtilsImp.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a mapper.
                if (objectMapper == null) {
                    objectMapper = new ObjectMapper();
                    // The helper's setup is applied first, so the settings below override it.
                    // Unknown properties are ignored, objects with no serializable properties give
                    // {} instead of failing, and dates are written and read as year-month-day
                    // only, so the time of day is dropped.
                    ObjectMapperHelper.buildObjectMapper(objectMapper);
                    objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                    objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                }
            }
        }
    }

    /**
     * @param json json与List混合结构字串
     * @return 返回 List <Object>对象
     */
    @Override
    public List<?> json2list(String json) throws IOException {
        return getObjectMapper().readValue(json, new TypeReference<List<?>>() {
        });
    }

	@Override
    public <T> Map<String, Object> json2map(String json) throws IOException {

        return getObjectMapper().readValue(json, Map.class);
    }

    /**
     * @param json  Json字串
     * @param clazz 返回 clazz实例
     * @return 返回 clazz实例
     */
    @Override
    public <T> T json2pojo(String json, Class<T> clazz) throws IOException {
        return getObjectMapper().readValue(json, clazz);
    }

    /**
     * 将list列表对象row拼装为list符串
     * 【概述】将list列表对象row拼装为字符串,Eg:[{xxx},{xxx},{xxx},...]
     *
     * @param list row对象
     * @return Json字符串
     * @throws IOException 序列化异常
     */
    @Override
    public <T> String list2jsonStr(List<T> list) throws IOException {

        return getObjectMapper().writeValueAsString(list);

    }

    /**
     * 将map对象row拼装为json对象
     * 【概述】将map对象row拼装为json对象,Eg:{xxx}
     *
     * @param map row对象
     * @return Json对象
     * @throws JSONException Json异常
     */
    @Override
    public <T> JSONObject map2jsonObj(Map<String, T> map) throws JSONException {
        String jsonStr = null;

        try {
            // A serialization error is logged here and reported as a JSONException.
            jsonStr = getObjectMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            Log.e(JsonUtilsImp.class.getSimpleName(),e.getMessage());
            throw new JSONException(e.getMessage());
        }

        // Re-parses the Jackson output with org.json. A null map serializes to the text null,
        // which JSONObject rejects with a JSONException.
        return new JSONObject(jsonStr);
    }

    @Override
    public <T> String map2jsonStr(Map<String, T> map) throws IOException {
        return getObjectMapper().writeValueAsString(map);
    }

    @Override
    public <T> T map2pojo(Map map, Class<T> clazz) {
        // convertValue maps the entries onto clazz properties without building a JSON string in
        // between; keys with no matching property are dropped because unknown properties are
        // ignored.
        return getObjectMapper().convertValue(map, clazz);
    }

    /**
     * obj2json
     *
     * @param obj
     * @return String
     */
    @Override
    public String obj2json(Object obj) throws IOException {
        return getObjectMapper().writeValueAsString(obj);
    }

    /**
     * @param json  json与List混合结构字串
     * @param clazz 可以解析json字串序列化的对象
     * @return 返回 List <clazz>对象
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> json2list(String json, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<>();
        // T is erased at runtime, so each JSON object element comes back as a Map. For [{"id":1}]
        // the list holds one map {id=1}, which map2pojo turns into a clazz instance. An element
        // that is not an object, such as a bare number, makes the Map cast fail.
        List<Map> lst = (List) getObjectMapper().readValue(json, new TypeReference<List<T>>() {
        });
        for (Map map : lst) {
            list.add(map2pojo(map, clazz));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Map<String, T> json2map(String json, Class<T> clazz) throws IOException {
        Map<String, T> resultMap = new HashMap<>();
        // Uses the same two steps as the typed list reader: values are read as maps, then each is
        // converted to clazz under its original key in a new HashMap, so the key order from the
        // JSON is not kept.
        Map<String, Map> lst = (Map) getObjectMapper().readValue(json, new TypeReference<Map<String, T>>() {
        });
        for (Map.Entry<String, Map> entry : lst.entrySet()) {
            Map map = entry.getValue();
            resultMap.put(entry.getKey(), map2pojo(map, clazz));
        }
        return resultMap;
    }
}
