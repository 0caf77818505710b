/*
 * Android service that runs file downloads and reports their state by broadcast. Tasks live in
 * mTaskMap under the id that CommonDownServiceHelper.generateTaskId builds from remote URL and
 * local path. Start commands and network changes are routed to helper methods that start, pause or
 * stop tasks. The data-transfer callbacks turn each event into an Intent whose action is the task
 * id, and post it as message 100 to a handler on a background thread, which sends the broadcast.
 * After a post-execute event leaves no tasks, the service stops itself.
 */
package com.nd.smartcan.frame.downservice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.format.Time;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.SelfException.DuplicateTaskException;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.process.DefaultDataProcessorForDownFile;
import com.nd.smartcan.frame.R;
import com.nd.smartcan.frame.util.InnerBaseService;
import com.nd.smartcan.frame.util.NetWorkMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务<br>
 */
public final class CommonDownService extends InnerBaseService implements IDataProcessListener {
	private final static String TAG = "CommonDownService";
	private static final String CHANNEL_ID = CommonDownService.class.getName();
	private NetWorkMonitor.INetWorkStatusChangeListener listener;
	/**
	 * Synchronized because it is reached from downloader callbacks, network-change callbacks and
	 * start commands.
	 */
	private final Map<String, DownBean> mTaskMap = Collections.synchronizedMap(new HashMap<String, DownBean>());
	private DataProcessOptions mDataProcessOptions;
	private Handler mHandler;
	private HandlerThread mThread;
	/**
	 * mCurTime is the time of the last progress broadcast; mDelayTime is the minimum gap between
	 * them, and 0 lets every progress event through.
	 */
	private long mCurTime = 0;
	private long mDelayTime = 0;
	/**
	 * Shared Intent handed to the helper on every command and network change.
	 */
	private Intent mIntent = new Intent();

	private void dealNetChange(boolean isNetAvailable) {

		try {
			// Wi-Fi and mobile each get their own handling; no network, or any other network type,
			// counts as unusable.
			if (isNetAvailable && ConnectivityManager.TYPE_WIFI == NetWorkMonitor.instance().getCurrentType()) {
				CommonDownServiceHelper.dealWifi(mTaskMap, CommonDownService.this, mHandler, mIntent,
						getDataProcessOptions());
			} else if (isNetAvailable && NetWorkMonitor.instance().getCurrentType() == ConnectivityManager.TYPE_MOBILE) {
				CommonDownServiceHelper.dealMobile(mTaskMap, CommonDownService.this, mHandler, mIntent,
						getDataProcessOptions());
			} else {
				CommonDownServiceHelper.dealNetworkUnused(mTaskMap, mHandler, mIntent);
			}
		} catch (Exception e) {
			Logger.w(TAG, "注册网络监听变化 exception" + e.toString());
		}
	}

	/** if you want return the specific dataProcessOptions, you can override this function 
	 * 
	 * @return the default DataProcessOptions
	 */
	public DataProcessOptions getDataProcessOptions() {
		// Built once on first use; a subclass may override this to supply other options.
		if (mDataProcessOptions == null) {
			mDataProcessOptions = new DataProcessOptions.Builder()
					.fileDownloader(new BaseFileDownLoader(getApplicationContext()))
					.dataProcessor(new DefaultDataProcessorForDownFile()).build();
		}
		return mDataProcessOptions;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mChannelId = CHANNEL_ID;
        mChannelName = this.getResources().getString(R.string.smartcanframe_commondown_service_notify);
		CommonDownServiceHelper.initializeDown(this);
		// 注册网络监听
		if (listener == null) {
			LogHandler.w(TAG, "initialize 注册网络监听变化 可用状态");
			listener = new NetWorkMonitor.INetWorkStatusChangeListener() {

				@Override
				public void onNetWorkChange(final boolean isNetAvailable) {
					try {
						LogHandler.w(TAG, "触发网络变化 当前网络是" + isNetAvailable);
						dealNetChange(isNetAvailable);
					} catch (Exception e) {
						Logger.w(TAG, "网络变化处理异常 " + e.getMessage());
					}

				}
			};
		}
		NetWorkMonitor.instance().registerNetWorkStatusChangeInform(listener);
		// The looper only exists after start, so the handler must be created after
		// mThread.start().
		mThread = new HandlerThread("send thread", Process.THREAD_PRIORITY_BACKGROUND);
		mThread.start();
		mHandler = new DownHanlder(mThread.getLooper());
	}

	@Override
	public void onDestroy() {
		try {
			NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(listener);
			// Stops every task from a copy of the values, so removals made while stopping do not
			// disturb the loop.
			if (mTaskMap != null && mTaskMap.size() > 0) {
				for (DownBean bean : new ArrayList<DownBean>(mTaskMap.values())) {
					CommonDownServiceHelper.stopTask(bean);
				}
				mTaskMap.clear();
				Thread.sleep(1000);
			}
			if (mHandler != null) {
				// Drops broadcasts still queued. Setting mHandler to null makes every callback
				// below return early.
				mHandler.removeMessages(100);
				mHandler = null;
			}
			if (mThread != null) {
				mThread.quit();
				mThread = null;
			}
			mIntent = null;
		} catch (Exception e) {
			Logger.w(TAG, "销毁服务出现异常，不影响功能，不用理会" + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Description:通知下载开始 Params: @param remoteUrl Params: @param localPath Params: @param isDownFile Return: void
	 */
	@Override
	public void onNotifyBeginExecute(String remoteUrl, String localPath, boolean isDownFile) {
		// Copied into a local so that onDestroy clearing mHandler between the check and the send
		// cannot cause a failure.
		final Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(CommonDownServiceHelper.generateTaskId(remoteUrl, localPath));
		intent.putExtra("broadcast_string_key_remote_url", remoteUrl);
		intent.putExtra("broadcast_string_local_path", localPath);
		intent.putExtra("broadcast_bool_isdownfile", isDownFile);
		intent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN);
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.obj = intent;
		msg.sendToTarget();
	}

	/** To notify Download post execute
	 * @param remoteUrl 
	 * @param localPath 
	 * @param isDownFile 
	 * @param result download result
	 */
	@Override
	public void onNotifyPostExecute(String remoteUrl, String localPath, boolean isDownFile, Object result) {
		final Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		String tag = CommonDownServiceHelper.generateTaskId(remoteUrl, localPath);
		Intent intent = new Intent();
		intent.setAction(tag);
		if (mTaskMap.containsKey(tag)) {
			DownBean downBean = mTaskMap.get(tag);
			if (null != downBean) {
				// The status in the broadcast follows the bean: AUTO_PAUSE, MANUAL_PAUSE and STOP
				// map directly, and anything else is reported as FINISH.
				if (downBean.getStatus() == DownBean.DOWN_STATUS.AUTO_PAUSE) {
					intent.putExtra("broadcast_download_status",
							CommonDownServiceConstant.DOWNLOAD_STATUS.AUTO_PAUSE);
				} else if (downBean.getStatus() == DownBean.DOWN_STATUS.MANUAL_PAUSE) {
					intent.putExtra("broadcast_download_status",
							CommonDownServiceConstant.DOWNLOAD_STATUS.MANUAL_PAUSE);
				} else if (downBean.getStatus() == DownBean.DOWN_STATUS.STOP) {
					intent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.STOP);
				} else {
					intent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.FINISH);
				}

				// Only finished (DOWNING) or stopped tasks leave the map; paused tasks stay and
				// keep the service running.
				if (downBean.getStatus() == DownBean.DOWN_STATUS.DOWNING
						|| downBean.getStatus() == DownBean.DOWN_STATUS.STOP) {
					CommonDownServiceHelper.removeTask(tag, mTaskMap);
				}
			}
		}
		intent.putExtra("broadcast_string_key_remote_url", remoteUrl);
		intent.putExtra("broadcast_string_local_path", localPath);
		intent.putExtra("broadcast_bool_isdownfile", isDownFile);
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.obj = intent;
		msg.sendToTarget();
		try {
			// Stops the service once no tracked task remains. A task that is unknown or paused
			// does not trigger this.
			if (mTaskMap != null && mTaskMap.size() == 0) {
				Logger.w(TAG, "stopSelf");
				stopSelf();
			}
		} catch (Exception e) {
			Logger.w(TAG, "stopSelf e :" + e.getMessage());
		}
	}

	@Override
	public void onNotifyPostFail(String remoteUrl, String localPath, boolean isDownFile, final Exception e) {
		final Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		if (null != e) {
			Logger.w(TAG, e.getMessage());
		}
		String tag = CommonDownServiceHelper.generateTaskId(remoteUrl, localPath);
		Intent intent = new Intent();
		intent.setAction(tag);
		if (mTaskMap.containsKey(tag)) {
			DownBean downBean = mTaskMap.get(tag);
			if (null != downBean) {
				// A stopped task is removed unless the failure is a DuplicateTaskException, so an
				// entry the duplicate shares its id with is kept; any other status becomes
				// AUTO_PAUSE and stays.
				if (downBean.getStatus() == DownBean.DOWN_STATUS.STOP) {
					if (null == e || !(e instanceof DuplicateTaskException)) {
						CommonDownServiceHelper.removeTask(tag, mTaskMap);
					}
				} else {
					downBean.setStatus(DownBean.DOWN_STATUS.AUTO_PAUSE);
				}
			}
		}
		intent.putExtra("broadcast_string_key_remote_url", remoteUrl);
		intent.putExtra("broadcast_string_local_path", localPath);
		intent.putExtra("broadcast_bool_isdownfile", isDownFile);
		// The exception, which may be null, goes out as a Serializable extra, and the status is
		// always FAIL.
		intent.putExtra("broadcast_bool_exception_msg", e);
		intent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.FAIL);
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.obj = intent;
		msg.sendToTarget();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void onNotifyProgress(String remoteUrl, String localPath, boolean isDownFile, long progress, long total) {
		final Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		Time localTime = new Time();
		localTime.setToNow();
		// Throttle example: with mDelayTime 500 and the last send at 1000 ms, an event at 1300 ms
		// is dropped, and one at 1600 ms is sent and sets mCurTime to 1600.
		if ((localTime.toMillis(true) - mCurTime) < mDelayTime) {
			return;
		}
		mCurTime = localTime.toMillis(true);
		Intent intent = new Intent();
		intent.setAction(CommonDownServiceHelper.generateTaskId(remoteUrl, localPath));
		intent.putExtra("broadcast_string_key_remote_url", remoteUrl);
		intent.putExtra("broadcast_string_local_path", localPath);
		intent.putExtra("broadcast_bool_isdownfile", isDownFile);
		intent.putExtra("broadcast_long_progress", progress);
		intent.putExtra("broadcast_long_total", total);
		intent.putExtra("broadcast_download_status", CommonDownServiceConstant.DOWNLOAD_STATUS.DOWNLOADING);
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.obj = intent;
		msg.sendToTarget();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			CommonDownServiceHelper.dealWithOrder(intent, mTaskMap, CommonDownService.this, mHandler, mIntent,
					this.getDataProcessOptions());
			// Every command resets the progress throttle; a command without the extra sets it to
			// 0, which means no throttling.
			mDelayTime = intent.getLongExtra("key_broadcast_time", 0);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on mThread, so the broadcasts are sent off the main thread in the order they were
	 * posted; message codes other than 100 are ignored.
	 */
	private final class DownHanlder extends Handler {

		public DownHanlder(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				try {
					if (null != msg.obj && msg.obj instanceof Intent) {
						CommonDownService.this.sendBroadcast((Intent) msg.obj);
					}
				} catch (Exception e) {
					Logger.w(TAG, "发送广播失败--" + e.toString());
				}
			}
		}
	}

}
