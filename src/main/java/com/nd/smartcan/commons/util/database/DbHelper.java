/*
 * Converts the cursor's current row into a map from column name to a Java value, choosing the
 * value's type from each column's SQLite storage type.
 */
package com.nd.smartcan.commons.util.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * 游标工具
 */
public final class DbHelper {

    private DbHelper() {
    }

    /**
     * 把游标当前行转换为 列名 -> 值 的 Map
     */
    public static Map<String, Object> getResultDictionary(Cursor cursor) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null cursor yields an empty mutable map rather than null.
        if (cursor == null) {
            return map;
        }
        // Reads only the row the cursor is positioned on, so the caller must move it first;
        // duplicate column names, as from a join, keep only the last column's value.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integers come back as Long and reals as Double, whatever the declared column
                    // type.
                    map.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    map.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    map.put(name, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    map.put(name, null);
                    break;
                // Text columns, and any type not matched above, are read as String.
                default:
                    map.put(name, cursor.getString(i));
                    break;
            }
        }
        return map;
    }
}
