/*
 * Reads typed values from a loosely typed Map<String, Object> parameter bag. Each getter returns
 * the stored value only when the map is non-null, contains the key and holds an instance of the
 * exact wrapper type. Otherwise it returns the caller's default, or null for getList and getMap.
 * No conversion is tried, so an Integer stored under a key that is read with getLong yields the
 * default.
 */
package com.nd.uc.account.internal.util;

import java.util.List;
import java.util.Map;

/**
 * 从Map中按类型取值，如果key对应的value不为对应的类型则返回默认值
 */
public final class ParamUtil {

    private ParamUtil() {
    }

    public static boolean getBoolean(Map<String, Object> params, String key, boolean defaultValue) {
        // A key that maps to null also falls through to the default, because null fails
        // instanceof.
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return defaultValue;
    }

    public static int getInt(Map<String, Object> params, String key, int defaultValue) {
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            }
        }
        return defaultValue;
    }

    public static <T> List<T> getList(Map<String, Object> params, String key) {
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            // Only the raw List type is checked and T is not verified, so a wrong T shows up later
            // as a ClassCastException when the caller reads an element.
            if (value instanceof List) {
                //noinspection unchecked
                return (List<T>) value;
            }
        }
        return null;
    }

    public static long getLong(Map<String, Object> params, String key, long defaultValue) {
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            if (value instanceof Long) {
                return (Long) value;
            }
        }
        return defaultValue;
    }

    public static Map<String, Object> getMap(Map<String, Object> params, String key) {
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            // The key and value types are unchecked, as in getList, so a map with non-String keys
            // is still returned.
            if (value instanceof Map) {
                //noinspection unchecked
                return (Map<String, Object>) value;
            }
        }
        return null;
    }

    public static String getString(Map<String, Object> params, String key, String defaultValue) {
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            if (value instanceof String) {
                return (String) value;
            }
        }
        return defaultValue;
    }
}
