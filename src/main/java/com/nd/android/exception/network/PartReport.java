/*
 * Uploads only FATAL-level exception rows from table_report_exception. queryContent reads up to
 * queryLimit FATAL rows in ascending _id order and turns each into a JSON object. It collects them
 * in a JSON array kept near maxSize bytes, and records in count how many rows it consumed. After a
 * successful upload, dealUploadSuccess deletes that many of the oldest FATAL rows, so count must
 * come from the query that produced the content that was sent. A failed upload leaves the table
 * untouched.
 */
package com.nd.android.exception.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.nd.android.exception.DatabaseHelper;
import com.nd.android.exception.ExcLevel;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  - 只允许上报 Level 为 Fatal 的异常信息
 *  - 上报完成后，会对数据库进行 清理。只有上报结果返回成功时，会清理
 *
 *
 */
public class PartReport extends AbsReport {

    public PartReport(Context context, String logUploadUrl, AbsReport.ITask task) {
        super(context, logUploadUrl, task);
    }

    /**
     * 1. 对数据库中的 数据 进行删除
     */
    @Override
    protected void dealUploadSuccess() throws Throwable {
        try {
            // Deletes the first count FATAL rows by ascending _id, the same order queryContent
            // read them in; with count 3 the three oldest FATAL rows go, and count 0 deletes
            // nothing.
            String sql = "delete from table_report_exception where _id in ( select _id from table_report_exception where level = ? " +
                    " order by _id asc limit" + " 0," + count + ")";
            DatabaseHelper.instance(ctx).getWritableDatabase().execSQL(sql, new String[]{ExcLevel.FATAL.toString()});
            Logger.i(TAG, "异常上传成功，共上传 " + count + " 条数据");
        } catch (SQLiteFullException e) {
            // A full disk is rethrown as a plain Exception, so the caller sees a failure and not
            // the SQLite-specific type.
            throw new Exception("SQLiteFullException Exception");
        }
    }

    /**
     * Rows stay in the table and are read again on the next upload attempt.
     */
    @Override
    protected void dealUploadFail() {
        // 什么都不做
    }

    /**
     * 1. 只能上报 Level 为 Fatal 的错误数据
     * 2. 上报数据的最大尺寸为 maxSize
     *
     */
    @Override
    protected String queryContent(Context ctx, int queryLimit, int maxSize) {
        // Each invalid argument returns null rather than an empty JSON array string.
        if (ctx == null) {
            Logger.e(TAG, "context 为空，无法从数据库中获取数据");
            return null;
        }

        if (queryLimit <= 0) {
            Logger.e(TAG, "limit 不合法，无法从数据库中获取数据");
            return null;
        }

        if (maxSize <= 0) {
            Logger.e(TAG, "size 不合法，无法从数据库中获取数据");
            return null;
        }

        int totalLength = 0;

        DatabaseHelper helper = DatabaseHelper.instance(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = null;
        try {
            // queryLimit is concatenated into the SQL as an int that is already known to be
            // positive, while the level is bound as a parameter.
            c = db.rawQuery("select * from table_report_exception where level = ? " +
                    " order by _id asc limit " + queryLimit, new String[]{ExcLevel.FATAL.toString()});
        } catch (SQLiteFullException e) {
            // A full-disk error leaves c null, which makes the method return null below.
            Logger.w(TAG, "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " + e.getMessage());
        }

        JSONArray array = new JSONArray();

        if (c == null) {  // 无法获取到，直接返回
            return null;
        }

        // Reset before any row is read, so count reflects only this query and not an earlier one.
        this.count = 0;

        while (c.moveToNext()) {
            try {
                int indexTimeStamp = c.getColumnIndex("timestamp");
                long timestamp = c.getLong(indexTimeStamp);
                String level = c.getString(c.getColumnIndex("level"));
                String logger = c.getString(c.getColumnIndex("logger"));
                String message = c.getString(c.getColumnIndex("message"));
                String errorCode = c.getString(c.getColumnIndex("error_code"));
                String errorStack = c.getString(c.getColumnIndex("error_stack"));
                String traceId = c.getString(c.getColumnIndex("trace_id"));
                byte[] extras = c.getBlob(c.getColumnIndex("extras"));

                Map<String, Object> extraMap = null;
                if (extras != null) {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(extras);
                    // The extras blob holds a Java-serialized Map<String, Object>. The cast is
                    // unchecked, so other content fails only when its entries are used.
                    ObjectInputStream in = new ObjectInputStream(byteIn);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> temp = (Map<String, Object>) in.readObject();
                    extraMap = temp;
                }

                JSONObject json = new JSONObject();
                json.put("timestamp", timestamp);
                json.put("level", level);
                json.put("logger", logger);
                json.put("message", message);
                json.put("error_code", errorCode);
                json.put("error_stack", errorStack);
                json.put("trace_id", traceId);
                if (extraMap == null) {
                    // In org.json, putting a null value removes the key, so rows without a blob
                    // have no extras field at all.
                    json.put("extras", (JSONObject) null);
                } else {
                    JSONObject obj = map2JSONObject(extraMap);
                    json.put("extras", obj);
                }

                // Size is the JSON text in the default charset, per row, without array brackets or
                // commas. For example, with maxSize 100, rows of 60 and 60 bytes add the first
                // (60) and stop at the second (120). A first row over maxSize is sent alone.
                int leng = json.toString().getBytes().length;
                totalLength += leng;

                if (totalLength > maxSize && array.length() > 0) {
                    break;
                }

                // The row that triggers the break is not counted, so it stays in the table and
                // leads the next upload.
                count++;

                array.put(json);

            } catch (IOException e) {
                Logger.w(TAG, "IOException, e = " + e.getMessage());
                // A row whose extras cannot be deserialized is still counted, so a successful
                // upload deletes it even though it was not sent.
                count++;
            } catch (ClassNotFoundException e) {
                Logger.w(TAG, "ClassNotFoundException, e = " + e.getMessage());
                count++;
            } catch (JSONException e) {
                // The row is neither added to the array nor counted.
                Logger.w(TAG, "JSONException, e = " + e.getMessage());
            }
        }

        Logger.i(TAG, "totalLength = " + totalLength);

        c.close();

        // With no matching rows this returns "[]", not null.
        return array.toString();
    }
}
