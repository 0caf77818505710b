/*
 * Jackson helpers that convert between JSON strings and objects, lists and maps. Each method
 * builds its own ObjectMapper, so a setting made in one method does not affect another. Jackson's
 * IOException is passed up to the caller.
 */
package com.nd.uc.account.internal.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    private JsonUtil() {

    }

    public static <T> T json2pojo(String strJson, Class<T> classValue) throws IOException {
        // A new ObjectMapper is created on every call. Unknown JSON properties are ignored
        // rather than making this call throw.
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper.readValue(strJson, classValue);
    }

    /**
     * A plain mapper with default settings, so list elements are written in their own order and
     * format.
     */
    public static <T> String list2Json(List<T> listValue) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(listValue);
    }

    public static String obj2json(Object pojo) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Map entries are sorted by key, so the same map always gives the same string; for example
        // {"b":1,"a":2} is written as {"a":2,"b":1}.
        mapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        return mapper.writeValueAsString(pojo);
    }

    public static Map<String, Object> json2map(String strJson) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Because the raw Map.class is used, nested JSON objects and arrays come back as Jackson's
        // default map and list types.
        Map<String, Object> obj = mapper.readValue(strJson, Map.class);
        return obj;
    }

    public static <T> String map2jsonStr(Map<String, T> mapValue) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(mapValue);
    }

    public static <T> List<T> json2List(String strJson, Class<T> classValue) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // The parametric type makes each element a T rather than a map. Unlike json2pojo, unknown
        // properties make this call throw, since the mapper keeps Jackson's defaults.
        return mapper.readValue(strJson, mapper.getTypeFactory().constructParametricType(ArrayList.class, classValue));
    }
}
