/*
 * Sends one error-log entry passed to the constructor without storing it anywhere. queryContent
 * ignores limit and size and wraps the fields in a one-element JSON array stamped with the current
 * time. The success and failure hooks do nothing, so a failed upload is not retried.
 */
package com.nd.android.exception.network;

import android.content.Context;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：立即上传单条错误日志<br>
 */
public class ImmediateReport extends AbsReport
{
	/**
	 * Set once by the constructor and read only by queryContent.
	 */
	String level;
	String logger;
	String message;
	String errorCode;
	String errorStack;
	String traceId;
	Map<String, Object> extras;

	public ImmediateReport(Context ctx, String urlHost, ITask iTask, String level, String logger, String message, String errorCode, String errorStack, String traceId, Map<String, Object> extras)
	{
		super(ctx, urlHost, iTask);
		this.level = level;
		this.logger = logger;
		this.message = message;
		this.errorCode = errorCode;
		this.errorStack = errorStack;
		this.traceId = traceId;
		this.extras = extras;
	}

	@Override
	protected void dealUploadSuccess() throws Throwable
	{

	}

	@Override
	protected void dealUploadFail()
	{
	}

	/**
	 * 描述：将当前这条错误日志组装成待上传的 JSON 数组<br/>
	 */
	@Override
	protected String queryContent(Context ctx, int limit, int size)
	{
		// doNet checks its own ctx before calling, so this branch applies only to a direct call
		// with null.
		if (ctx == null)
		{
			Logger.e(TAG, "context 为空，无法从数据库中获取数据");
			return null;
		}

		JSONArray reportJsonArray = new JSONArray();
		JSONObject reportJson = new JSONObject();
		try
		{
			reportJson.put("timestamp", System.currentTimeMillis());
			reportJson.put("level", level);
			reportJson.put("logger", logger);
			reportJson.put("message", message);
			reportJson.put("error_code", errorCode);
			reportJson.put("error_stack", errorStack);
			reportJson.put("trace_id", traceId);
			if (extras == null)
			{
				// Putting null removes the key, so the entry has no extras field.
				reportJson.put("extras", null);
			}
			else
			{
				reportJson.put("extras", map2JSONObject(extras));
			}
		}
		catch (JSONException e)
		{
			// A put failure is printed, and the partly filled object is still sent.
			e.printStackTrace();
		}

		reportJsonArray.put(reportJson);
		return reportJsonArray.toString();
	}

}
