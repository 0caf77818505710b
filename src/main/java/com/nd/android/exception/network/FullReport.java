/*
 * Uploads the rows of table_report_exception in batches and deletes them once an upload succeeds.
 * queryContent reads rows oldest first by _id, restores each row's serialized extras map and
 * builds a JSON object per row. It stops before the byte total passes the size cap, and count
 * records how many rows from the front were consumed. dealUploadSuccess then deletes that many
 * rows from the front, so it depends on queryContent having run first on this instance. A failed
 * upload leaves the table unchanged, so the same rows are sent on the next run.
 */
package com.nd.android.exception.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.nd.android.exception.DatabaseHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：上传数据库表 table_report_exception 中的异常报错数据<br>
 */
public class FullReport extends AbsReport
{

	public FullReport(Context ctx, String urlHost, ITask iTask)
	{
		super(ctx, urlHost, iTask);
	}

	/**
	 * 描述：删除上次读取并上传成功的异常数据<br/>
	 */
	@Override
	protected void dealUploadSuccess() throws Throwable
	{
		try
		{
			// Deletes the first count rows by ascending _id, matching the read order in
			// queryContent; when count is 0, limit 0,0 deletes nothing.
			final String sql = "delete" + " from " + "table_report_exception" + " where " + "_id" + " in " + "(" + "select " + "_id" + " from " + "table_report_exception" + " order by " + "_id" + " asc" + " limit 0," + count + ")";
			SQLiteDatabase db = DatabaseHelper.instance(ctx).getWritableDatabase();
			db.execSQL(sql);
			Logger.i(TAG, "异常上传成功，共上传 " + count + " 条数据");
		}
		catch (SQLiteFullException e)
		{
			// Rethrown as a plain Exception, which AbsReport catches and prints, and
			// setLastUploadTime is then skipped.
			throw new Exception("SQLiteFullException Exception");
		}
	}

	/**
	 * Nothing needs undoing, because rows are deleted only on success and so stay queued.
	 */
	@Override
	protected void dealUploadFail()
	{
	}

	/**
	 * 描述：根据设置的 limit 大小从数据库 SQLite 中读取异常信息，同时统计返回的字符串大小是否超过给定值 size<br/>
	 */
	@Override
	protected String queryContent(Context ctx, int limit, int size)
	{
		if (ctx == null)
		{
			Logger.e(TAG, "context 为空，无法从数据库中获取数据");
			return null;
		}
		// Each invalid argument returns null, which AbsReport treats as empty content, so no
		// request is made.
		if (limit <= 0)
		{
			Logger.e(TAG, "limit 不合法，无法从数据库中获取数据");
			return null;
		}

		if (size <= 0)
		{
			Logger.e(TAG, "size 不合法，无法从数据库中获取数据");
			return null;
		}

		final SQLiteDatabase db = DatabaseHelper.instance(ctx).getReadableDatabase();
		Cursor cur = null;
		try
		{
			// If this throws SQLiteFullException, cur stays null and the method returns null
			// below.
			cur = db.rawQuery("select * from " + "table_report_exception" + " order by " + "_id" + " asc" + " limit " + limit, null);
		}
		catch (SQLiteFullException e)
		{
			Logger.w(TAG, "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " + e.getMessage());
		}

		JSONArray reportJsonArray = new JSONArray();
		if (cur != null)
		{
			int index = 0;
			// Cursor 的指针最初指向的是第一条数据的上一条数据
			count = 0; // 重新计数
			int totalLength = 0;
			while (cur.moveToNext())
			{
				try
				{
					index = cur.getColumnIndex("timestamp");
					long timestamp = cur.getLong(index);

					index = cur.getColumnIndex("level");
					String level = cur.getString(index);

					index = cur.getColumnIndex("logger");
					String logger = cur.getString(index);

					index = cur.getColumnIndex("message");
					String message = cur.getString(index);

					index = cur.getColumnIndex("error_code");
					String errorCode = cur.getString(index);

					index = cur.getColumnIndex("error_stack");
					String errorStack = cur.getString(index);

					index = cur.getColumnIndex("trace_id");
					String traceId = cur.getString(index);

					index = cur.getColumnIndex("extras");
					// extras holds a Java-serialized Map that is read back with ObjectInputStream;
					// a null blob leaves extrasMap null.
					byte[] extras = cur.getBlob(index);

					Map<String, Object> extrasMap = null;
					if (extras != null)
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(extras);
						ObjectInputStream ois = new ObjectInputStream(bais);
						// 将对象映射到流上进行反序列化
						extrasMap = (Map<String, Object>) ois.readObject();
					}

					JSONObject reportJson = new JSONObject();
					reportJson.put("timestamp", timestamp);
					reportJson.put("level", level);
					reportJson.put("logger", logger);
					reportJson.put("message", message);
					reportJson.put("error_code", errorCode);
					reportJson.put("error_stack", errorStack);
					reportJson.put("trace_id", traceId);
					if (extrasMap == null)
					{
						// Android's JSONObject removes the key when null is put, so a row without
						// extras has no extras field.
						reportJson.put("extras", null);
					}
					else
					{
						reportJson.put("extras", map2JSONObject(extrasMap));
					}

					// Size is measured as encoded bytes. For example, rows of 30000 bytes reach
					// 60000 after two rows; the third brings the total to 90000, which is over
					// 80000, so only two rows are added. A first row over the limit is sent alone.
					int jsonResIntex = reportJson.toString().getBytes().length;
					totalLength += jsonResIntex;
					// 超过大小上限时停止读取
					if (totalLength > size && reportJsonArray.length() > 0)
					{
						// The row that pushed the total past size is neither counted nor added, so
						// it stays in the table and comes first in the next batch.
						break;
					}
					count++;
					reportJsonArray.put(reportJson);
				}
				catch (IOException e)
				{
					Logger.w(TAG, "IOException, e = " + e.getMessage());
					// A row whose extras cannot be read is counted but not sent, so a successful
					// upload still deletes it.
					count++;
				}
				catch (ClassNotFoundException e)
				{
					Logger.w(TAG, "ClassNotFoundException, e = " + e.getMessage());
					count++;
				}
				catch (JSONException e)
				{
					// A row that fails here is neither counted nor added to the array.
					Logger.w(TAG, "JSONException, e = " + e.getMessage());
				}
			}
			Logger.i(TAG, "totalLength = " + totalLength);
			cur.close();
			// An empty table gives "[]", which is not empty text, so AbsReport still sends it.
			return reportJsonArray.toString();
		}
		return null;
	}

}
