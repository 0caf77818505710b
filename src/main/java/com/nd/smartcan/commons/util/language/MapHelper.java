/*
 * Reads values from nested String-keyed maps by dotted paths, and rewrites Long values as strings
 * in place. Each getter splits the path on '.', steps into the value of every segment but the last
 * as a nested map, and reads the last segment from the innermost map. A missing intermediate key
 * returns the fallback: null, an empty collection, or the caller's default. Any exception on the
 * way, such as an intermediate value that is not a map, is logged and also ends in the fallback.
 */
package com.nd.smartcan.commons.util.language;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map 按 key 路径取值及转换的工具类
 */
public class MapHelper {

    private static final String TAG = "MapHelper";

    /**
     * 复制map信息到一个新的map（浅拷贝）
     * @param source
     */
    public static HashMap<String, String> copy(HashMap<String, String> source){
        // Null input is returned as is rather than replaced by an empty map. Keys and values are
        // the same objects as in the source.
        if(source == null) return source;
        HashMap<String, String>destMap = new HashMap<>();
        for(Map.Entry<String,String> entry: source.entrySet()){
            destMap.put(entry.getKey(),entry.getValue());
        }
        return destMap;
    }


    /**
     * Keeps only entries whose value is a String, so other values, including null, are dropped,
     * and null input gives an empty map. For example, {a:"x", b:5} becomes {a:"x"}.
     */
    public static Map<String, String> cast (Map<String, Object> src){
        if(src == null){
            return new HashMap<>();
        }
        Map<String, String> ret = new HashMap<>(src.size());
        for (Map.Entry<String, Object> entry : src.entrySet()) {
            if (entry.getValue() instanceof String) {
                ret.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return ret;
    }

    /**
     * 根据key值路径从map中获取对象，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param path key值路径
     */
    public static Object getObjectByKey(Map<String,Object> map,String path) {
        try{
            // For "a.b" on {a:{b:1}}, segment "a" replaces map with {b:1}, then the last segment
            // "b" returns 1. On {c:1} it returns null at "a". A null path or null map throws and
            // is caught below.
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return null;
                    }
                }else{
                    return map.containsKey(keyPath[i])?map.get(keyPath[i]):null;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return null;
    }

    /**
     * 根据key值路径从map中获取对象，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param path key值路径
     */
    public static List<Object> getListByKey(Map<String,Object> map,String path) {
        List<Object> list = new ArrayList<>();
        try{
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return list;
                    }
                }else{
                    // A present key mapped to null returns null rather than the empty list. A
                    // value that is not a List throws ClassCastException, which is caught below
                    // and gives the empty list.
                    return map.containsKey(keyPath[i]) ? (List<Object>)map.get(keyPath[i]) : list;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return list;
    }

    /**
     * 根据key值路径从map中获取对象，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param key key值路径
     */
    public static Map<String, Object> getMapByKey(Map<String,Object> map,String key) {
        Map<String, Object> data = new HashMap<>();
        try{
            String[] keyPath = key.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return data;
                    }
                }else{
                    // A present key mapped to null returns null, not the empty map. A value that
                    // is not a Map is caught below and gives the empty map.
                    return map.containsKey(keyPath[i]) ? (Map<String, Object>)map.get(keyPath[i]) : data;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return data;
    }

    /**
     * 根据key值路径从map中获取字符串，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param path key值路径
     * @param defaultValue 如果未获取到值使用的默认值
     */
    public static String getStringValueByKey(Map<String,Object> map,String path,String defaultValue) {
        try{
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return defaultValue;
                    }
                }else{
                    // The value's text counts as absent when StringUtils.isEmpty reports it empty.
                    // A present key mapped to null makes toString throw, which is caught and also
                    // yields the default.
                    return (map.containsKey(keyPath[i])&&!StringUtils.isEmpty(map.get(keyPath[i]).toString())) ? map.get(keyPath[i]).toString() : defaultValue;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return defaultValue;
    }
    /**
     * 根据key值路径从map中获取整数，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param path key值路径
     * @param defaultValue 如果未获取到值使用的默认值
     */
    public static int getIntValueByKey(Map<String,Object> map,String path,int defaultValue) {
        try{
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return defaultValue;
                    }
                }else{
                    // The text of any value, such as Integer 5 or String "5", is passed with the
                    // default to StringUtils.parseStringToInt. A null value makes toString throw,
                    // which the catch turns into the default.
                    return (map.containsKey(keyPath[i])) ? StringUtils.parseStringToInt(map.get(keyPath[i]).toString(),defaultValue) : defaultValue;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return defaultValue;
    }

    public static float getFloatValueByKey(Map<String,Object> map,String path,float defaultValue) {
        try{
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return defaultValue;
                    }
                }else{
                     // Float.parseFloat turns "1.5" into 1.5f. It throws on text such as "abc",
                     // and the catch logs that and returns the default.
                     return (map.containsKey(keyPath[i])&&!StringUtils.isEmpty(map.get(keyPath[i]).toString())) ? Float.parseFloat(map.get(keyPath[i]).toString()) : defaultValue;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return defaultValue;
    }
    /**
     * 根据key值路径从map中获取长整数，例如 a.b 表示从map中获取key=a的值在从该值中获取key=b的值
     * @param map 从map对象中获取值
     * @param path key值路径
     * @param defaultValue 如果未获取到值使用的默认值
     */
    public static long getLongValueByKey(Map<String,Object> map,String path,long defaultValue) {
        try{
            String[] keyPath = path.split("\\.");
            for(int i=0;i<keyPath.length;i++){
                if (i != keyPath.length-1){
                    if (map.containsKey(keyPath[i])) {
                        map = (Map<String, Object>) map.get(keyPath[i]);
                    }
                    else {
                        return defaultValue;
                    }
                }else{
                    return (map.containsKey(keyPath[i])) ? StringUtils.parseStringToLong(map.get(keyPath[i]).toString(),defaultValue) : defaultValue;
                }
            }
        }catch(Exception ex){
            Logger.e(TAG, "get value error:" + ex.getMessage());
        }

        return defaultValue;
    }


    /**
     * 遍历 map 内所有对象，递归所有Object对象内部的Long转成String
     * @param map map
     */
    public static void mapValueLongToString(Map map) {
        if(map==null||map.isEmpty()){
            return;
        }
        // With a HashMap, put on an existing key is not a structural change, so the key-set
        // iteration continues unharmed. For example, {id:12L, sub:{n:3L}} becomes {id:"12",
        // sub:{n:"3"}}, and lists found in the map are handled by listMapValueLongToString.
        Iterator it =  map.keySet().iterator();
        while(it.hasNext()){
            Object key = it.next();
            Object value = map.get(key);
            if (value instanceof Long) {
                map.put(key, value.toString());
            }else if (value instanceof Map) {
                mapValueLongToString((Map) value);
            }else if(value instanceof List) {
                listMapValueLongToString((List) value);
            }
        }

    }

    /**
     * 遍历List<Map>，递归所有MapObject对象内部的Long转成String
     * @param list list
     */
    public static void listMapValueLongToString(List list){
        if(list==null||list.isEmpty()){
            return;
        }
        // Long elements held directly in a list stay Long. Only maps and lists nested inside the
        // list are converted.
        Iterator it =  list.iterator();
        while(it.hasNext()){
            Object object = it.next();
            if(object instanceof Map){
                mapValueLongToString((Map)object);
            }else if(object instanceof List){
                listMapValueLongToString((List)object);
            }
        }
    }
}
