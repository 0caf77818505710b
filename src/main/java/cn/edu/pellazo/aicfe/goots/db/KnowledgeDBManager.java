/*
 * Stores knowledge point names keyed by code in the shared database and reads them back one code
 * at a time. A batch is written in one transaction, and an empty string is answered rather than
 * null.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.Utils;

import java.util.Map;

/**
 * Knowledge point codes and their names. An unknown code gives "".
 */
public class KnowledgeDBManager {
    private static KnowledgeDBManager manager;

    public static synchronized KnowledgeDBManager getManager() {
        if (manager == null) {
            manager = new KnowledgeDBManager();
        }
        return manager;
    }

    private SQLiteDatabase db() {
        return GootsDbHelper.get(Utils.getApp()).getWritableDatabase();
    }

    /** Stores names by code; a code stored before gets the new name. */
    public void saveKnowledges(Map<String, String> namesByCode) {
        SQLiteDatabase db = db();
        // The whole map is one transaction: if any step throws, endTransaction runs without
        // setTransactionSuccessful and no entry of the batch is kept.
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : namesByCode.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("code", entry.getKey());
                values.put("name", entry.getValue());
                db.insertWithOnConflict(GootsDbHelper.KNOWLEDGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getNameByCode(String code) {
        if (code == null) {
            return "";
        }
        try (Cursor cursor = db().rawQuery("SELECT name FROM " + GootsDbHelper.KNOWLEDGES + " WHERE code = ?",
                new String[]{code})) {
            // The name is read only after moveToFirst succeeds; a row whose name is null also
            // gives "", as does a null code above.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }
}
