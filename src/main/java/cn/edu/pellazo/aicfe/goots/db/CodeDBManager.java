/*
 * A lazily created singleton over the codes table of GootsDbHelper; each call gets the helper's
 * writable database through the application context. saveCodes replaces one type's rows in a
 * single transaction. The lookups run parameterized queries and return the first match, or, for a
 * type, all of its names.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base data's codes (grades, subjects, areas, titles ...) and their display names. A code or
 * name that is not stored gives "".
 */
public class CodeDBManager {
    private static CodeDBManager manager;

    /**
     * Synchronized so that two threads calling at the same moment cannot build two managers.
     */
    public static synchronized CodeDBManager getManager() {
        if (manager == null) {
            manager = new CodeDBManager();
        }
        return manager;
    }

    private SQLiteDatabase db() {
        return GootsDbHelper.get(Utils.getApp()).getWritableDatabase();
    }

    /** Replaces the stored codes of one type with those given. */
    public void saveCodes(String type, List<CodeInfo> codes) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // If any step throws, endTransaction runs without setTransactionSuccessful and rolls
            // back, so the old rows stay; a null codes list fails at the loop in the same way.
            db.delete(GootsDbHelper.CODES, "type = ?", new String[]{type});
            for (CodeInfo info : codes) {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("code", info.getCode());
                values.put("name", info.getName());
                db.insert(GootsDbHelper.CODES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getCodeByName(String name) {
        // A name stored under more than one type matches several rows, and whichever row the query
        // returns first wins.
        return first("SELECT code FROM " + GootsDbHelper.CODES + " WHERE name = ?", name);
    }

    public String getNameByCode(String code) {
        return first("SELECT name FROM " + GootsDbHelper.CODES + " WHERE code = ?", code);
    }

    /** The names of one type, in the order they were stored. */
    public List<String> getNameByType(String type) {
        List<String> names = new ArrayList<>();
        // ORDER BY rowid keeps insertion order; an unknown type gives an empty list.
        try (Cursor cursor = db().rawQuery("SELECT name FROM " + GootsDbHelper.CODES + " WHERE type = ? ORDER BY rowid",
                new String[]{type})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private String first(String sql, String arg) {
        // A null argument returns "" without querying, because binding a null string to the query
        // would throw.
        if (arg == null) {
            return "";
        }
        try (Cursor cursor = db().rawQuery(sql, new String[]{arg})) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }
}
