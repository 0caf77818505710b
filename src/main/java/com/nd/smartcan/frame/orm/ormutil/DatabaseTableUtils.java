package com.nd.smartcan.frame.orm.ormutil;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * 建表或升级表：表不存在时建表，已存在时补上实体类新增的列
 */
public final class DatabaseTableUtils {
    private DatabaseTableUtils() {
    }

    public static <T> void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz)
            throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, clazz);
        // TableInfo gives the table and column names as ORMLite maps them, the same names
        // createTableIfNotExists used.
        TableInfo<T, Object> info = new TableInfo<T, Object>(connectionSource.getDatabaseType(), null,
                DatabaseTableConfig.fromClass(connectionSource, clazz));
        String table = info.getTableName();
        Set<String> columns = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        // A freshly created table already has every column, so in that case this loop adds
        // nothing.
        for (FieldType fieldType : info.getFieldTypes()) {
            if (!columns.contains(fieldType.getColumnName())) {
                db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + fieldType.getColumnName() + "` "
                        + sqliteType(fieldType));
            }
        }
    }

    /**
     * Maps the ORMLite SQL type to a SQLite column type; e.g. LONG gives INTEGER and DOUBLE gives
     * REAL, while strings, dates and any other type fall to TEXT.
     */
    private static String sqliteType(FieldType fieldType) {
        switch (fieldType.getSqlType()) {
            case BOOLEAN:
            case BYTE:
            case SHORT:
            case INTEGER:
            case LONG:
                return "INTEGER";
            case FLOAT:
            case DOUBLE:
                return "REAL";
            case BYTE_ARRAY:
            case SERIALIZABLE:
                return "BLOB";
            default:
                return "TEXT";
        }
    }
}
