/*
 * Helpers for cache table columns: they turn field names into column names and guess each column's
 * type from one sample record.
 */
package com.nd.smartcan.frame.smtDao.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存表的字段工具
 */
final class CacheDbUtils {
    private CacheDbUtils() {
    }

    /** 字段名里的 "." 在表里写作 "__" */
    static String toDbField(String field) {
        // E.g. "user.name" becomes "user__name".
        return field.replace(".", "__");
    }

    /**
     * 由一条记录猜各列的类型（整数 int、浮点 double、其余 varchar）；
     * columnDict 里的字段（加密存储的字段）一律为 varchar
     */
    static Map<String, String> guessDict(Map<String, Object> record, Map<String, String> columnDict) {
        Map<String, String> dict = new HashMap<String, String>();
        if (record != null) {
            for (Map.Entry<String, Object> entry : record.entrySet()) {
                Object val = entry.getValue();
                String type;
                // Only Integer and Long count as int; Short, Byte, Boolean, null and strings
                // become varchar, e.g. {age: 3, score: 1.5, ok: true} gives int, double and
                // varchar.
                if (val instanceof Integer || val instanceof Long) {
                    type = "int";
                } else if (val instanceof Double || val instanceof Float) {
                    type = "double";
                } else {
                    type = "varchar";
                }
                dict.put(toDbField(entry.getKey()), type);
            }
        }
        // Applied last, so an encrypted field is varchar even if its sample value was a number.
        if (columnDict != null) {
            for (String key : columnDict.keySet()) {
                dict.put(toDbField(key), "varchar");
            }
        }
        return dict;
    }
}
