/*
 * Queues downloads with the Android DownloadManager and reports each result to a single
 * DownloadListener. A lazily created singleton holds the application context, the manager and a
 * list of pending download ids. Starting a task enqueues a request and records its id, registering
 * downloadReceiver first if the list was empty. The receiver handles completion broadcasts for
 * recorded ids and queries each download's status. It then calls onDownloadFinished with the local
 * URI or onDownloadFailed with the status, and unregisters itself once the list is empty.
 */
package com.nd.smartcan.core.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.File;
import java.util.ArrayList;

public class DownloadHandler {
	private static final String TAG = "DownloadHandler";
	private static final String APF_BROADCAST_PERMISSION = ".permission.appfactory.broadcast";
	private static volatile DownloadHandler sInstance = null;
	private DownloadManager manager;
	private DownloadListener listener;
	private ArrayList<Long> downloadQueue;
	private Context context;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private DownloadHandler(Context context, DownloadListener listener) {
		// With a null context, the object is left without a context, a listener or a manager.
		if (null == context || null == context.getApplicationContext()) {
			Logger.w(TAG, "null == context || null == context.getApplicationContext()");
			return;
		}

		this.context = context.getApplicationContext();
		this.listener = listener;
		this.manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Uses double-checked locking on the volatile field. Only the first call's context and
	 * listener are used; once the instance exists, later arguments are ignored.
	 */
	public static DownloadHandler getInstance(Context context, DownloadListener listener) {
		if (sInstance == null) {
			synchronized (DownloadHandler.class) {
				if (sInstance == null) {
					sInstance = new DownloadHandler(context, listener);
				}
			}
		}

		return sInstance;
	}

	/**
	 * 获取URL的文件名
	 */
	private String getFilename(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		String tmp = url.replace("\\", "/");
		tmp = tmp.toLowerCase().trim();

		int index = tmp.lastIndexOf("/");
		if (index >= 0) {
			return tmp.substring(index + 1);
		}

		return "";
	}

	/**
	 * 获取SD路径
	 */
	private File getSDPath() {
		return Tools.getSDRootDir();
	}

	/**
	 * The receiver must currently be registered with this context's application context, or Android throws.
	 */
	public void destory(Context context) {
		context.getApplicationContext().unregisterReceiver(downloadReceiver);
		// Clearing the list makes the next started task register the receiver again.
		if (downloadQueue != null) {
			downloadQueue.clear();
		}
		this.context = null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onReceive(Context context, Intent intent) {
			if (downloadQueue == null) {
				return;
			}

			// A broadcast without the extra gives -1. Because id is a primitive long, remove boxes
			// it and removes the entry by value, not by index.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadQueue.contains(id)) {
				downloadQueue.remove(id);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);
				Cursor c = manager.query(query);
				// When the query finds no row for the id, the listener gets failure code -1.
				// Otherwise, any status other than successful is passed on unchanged.
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (DownloadManager.STATUS_SUCCESSFUL == status) {
						String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						if (listener != null) {
							listener.onDownloadFinished(fileUri);
						}
					} else {
						if (listener != null) {
							listener.onDownloadFailed(status);
						}
					}
				} else {
					 if (listener != null) {
						 listener.onDownloadFailed(-1);
					 }
				}
				c.close();
			}
			// Unregistering once the last pending id is handled pairs with the register-on-empty
			// step in startNewDownloadTask.
			if (downloadQueue.size() == 0) {
				context.unregisterReceiver(this);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startNewDownloadTask(String url, String title) throws ResourceException {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		if (!TextUtils.isEmpty(title)) {
			request.setTitle(title);
		}
		long downloadId = manager.enqueue(request);
		if (downloadQueue == null) {
			downloadQueue = new ArrayList<Long>();
		}
		// The receiver is registered only for the first pending download, so it is never
		// registered twice. Broadcasts are accepted from the system download service.
		if (downloadQueue.size() == 0) {
			context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadQueue.add(downloadId);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startNewDownloadTask(Context context, String url, String title) throws ResourceException {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The passed context's application context replaces the stored one, and the receiver is
		// registered with it.
		this.context = context.getApplicationContext();
		// The destination is set only when an SD root exists. In that case the file goes to the
		// app's external files directory under the name from getFilename; otherwise
		// DownloadManager chooses the location.
		File AppFactoryRootPath = getSDPath();
		if (AppFactoryRootPath != null) {
			request.setDestinationInExternalFilesDir(context, null, getFilename(url));
		}
		if (!TextUtils.isEmpty(title)) {
			request.setTitle(title);
		}
		long downloadId = manager.enqueue(request);
		if (downloadQueue == null) {
			downloadQueue = new ArrayList<Long>();
		}
		if (downloadQueue.size() == 0) {
			this.context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadQueue.add(downloadId);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startNewDownloadTask(String url) throws ResourceException {
		// Starts a download that has no title.
		startNewDownloadTask(url, null);
	}
}
