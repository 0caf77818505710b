/*
 * Uploads error-log entries to a server as one gzip-compressed multipart POST, while subclasses
 * decide what to send and what to do afterwards. doUpload runs doNet, which collects app and
 * device details and asks queryContent for a JSON string, passing 100 as a row limit and 80000 as
 * a byte cap. doNet then gzips that string to a file and posts it to urlHost plus /v1/json_logs.
 * The outcome is held in one throwable that starts as a failure and is cleared only by a
 * successful response, after which dealUploadSuccess or dealUploadFail runs.
 */
package com.nd.android.exception.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.MarsNetDao;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.sdp.android.deviceid.DeviceInfoUtils;
import com.nd.android.exception.AppUtils;
import com.nd.android.exception.ExceptionReporterUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：上传异常报错数据，该类为抽象类<br>
 */
public abstract class AbsReport extends MarsNetDao<MarsNetEntity, MarsNetEntity>
{
	/**
	 * Starts at 0 and is never changed here; subclasses set it while querying so that
	 * dealUploadSuccess can act on the same rows.
	 */
	protected int count = 0;
	protected Context ctx;

	protected String urlHost;
	protected String TAG = "AbsReport";

	protected ITask iTask;

	public AbsReport(Context ctx, String urlHost, ITask iTask)
	{
		this.urlHost = urlHost;
		this.ctx = ctx;
		this.iTask = iTask;
	}

	/**
	 * Runs the whole upload on the calling thread because the HTTP call blocks. A MarsNetException
	 * from an early exit is only printed, and null is passed because doNet never reads its
	 * argument.
	 */
	public void doUpload()
	{
		try
		{
			doNet(null);
		}
		catch (MarsNetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 将 HashMap 转成 JSONObject
	 */
	protected JSONObject map2JSONObject(Map<String, Object> map)
	{
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet())
		{
			try
			{
				obj.put(entry.getKey(), entry.getValue());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return obj;
	}

	@Override
	protected String getResourceUri()
	{
		return urlHost + "/v1/json_logs";
	}

	@Override
	protected MarsNetEntity doNet(MarsNetEntity entity) throws MarsNetException
	{
		// Starts as a failure, so any path that does not reach a successful response, including
		// empty content, ends in dealUploadFail.
		Throwable throwable = new MarsNetException(999, "请求失败");

		if (ctx == null)
		{
			// This throw, like the queryContent and gzip ones below, leaves before onUploadFinish
			// or either dealUpload method runs.
			throw new MarsNetException(-999, "AbsReport ctx is null");
		}

		String packageName = ctx.getPackageName();
		String appName = AppUtils.getAppName(ctx);
		String appVersion = AppUtils.getAppVersionName(ctx);
		String deviceId = DeviceInfoUtils.getDeviceId(ctx);

		String content = null;
		try
		{
			content = queryContent(ctx, 100, 80000);
		}
		catch (Throwable e)
		{
			throw new MarsNetException(-999, e.getMessage() == null ? "AbsReport queryContent exception" : e.getMessage());
		}

		// Null or empty content skips the request; the throwable is still set, so the run counts
		// as a failed upload.
		if (!TextUtils.isEmpty(content))
		{
			File file = ExceptionReporterUtils.gzip(ctx, content);
			if (file == null)
			{
				throw new MarsNetException(-999, "AbsReport gzip file is null");
			}

			MultipartBody.Builder builderSplit = new MultipartBody.Builder();
			builderSplit.setType(MultipartBody.FORM);

			builderSplit.addFormDataPart("app_id", packageName);
			builderSplit.addFormDataPart("app_name", appName);
			builderSplit.addFormDataPart("app_version", appVersion);
			builderSplit.addFormDataPart("device_type", "android");
			builderSplit.addFormDataPart("device_id", deviceId);
			builderSplit.addFormDataPart("os_version", Build.VERSION.RELEASE);
			builderSplit.addFormDataPart("client_uid", ExceptionReporterUtils.getUid());
			builderSplit.addFormDataPart("entries_encoding", "gzip");

			RequestBody fileBody = RequestBody.create(MediaType.parse("application/zip"), file);
			builderSplit.addFormDataPart("entries", "", fileBody);
			MultipartBody body = builderSplit.build();

			// okHttpClient comes from the base class; it is built on first use and reused by later
			// calls on this instance.
			if (okHttpClient == null)
			{
				okHttpClient = this.buildClient().build();
			}

			if (body != null)
			{
				Request.Builder builder = new Request.Builder();
				String uri = getResourceUri();
				builder.url(uri);
				builder.post(body);
				Request request = builder.build();
				try
				{
					Response response = okHttpClient.newCall(request).execute();

					if (response != null)
					{
						if (response.isSuccessful())
						{
							throwable = null;
						}
						else
						{
							int code = response.code();
							String msg = "code :" + code + ", message :" + response.message();
							String error = !TextUtils.isEmpty(msg) ? msg : "请求失败";
							throwable = new MarsNetException(code, error);
						}
						// The body is closed for both success and error statuses.
						response.body().close();
					}
					else
					{
						throwable = new MarsNetException(-999, "response is null");
					}
				}
				catch (IOException e)
				{
					throwable = e;
				}
			}
		}

		// Runs once a request attempt is finished, whatever its result, and before success or
		// failure handling.
		if (iTask != null)
		{
			iTask.onUploadFinish();
		}

		if (throwable == null)
		{
			try
			{
				// setLastUploadTime is in the same try, so if the subclass throws, the time is not
				// updated and the error is only printed.
				dealUploadSuccess();
				ExceptionReporterUtils.setLastUploadTime(ctx);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			dealUploadFail();
			Logger.e(TAG, !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : " upload fail");
		}

		return null;
	}

	/**
	 * 异常上传操作完成，无论成功与否，都执行本方法
	 */
	public interface ITask
	{
		/**
		 * 完成上传操作之后，执行此 task
		 */
		public void onUploadFinish();
	}

	/**
	 * 查询待上传的异常记录
	 *
	 * @param limit 最多读取多少行，交给子类进行定义
	 * @param size  上传文件的大小上限
	 */
	protected abstract String queryContent(Context ctx, int limit, int size);

	/**
	 * 上传成功
	 */
	protected abstract void dealUploadSuccess() throws Throwable;

	/**
	 * 上传失败
	 */
	protected abstract void dealUploadFail();

}
