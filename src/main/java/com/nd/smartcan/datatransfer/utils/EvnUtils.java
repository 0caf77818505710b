/*
 * Static Android environment checks that report whether any network interface is connected and
 * whether external storage is mounted; each returns false rather than throwing when context,
 * service or storage state is unavailable.
 */
package com.nd.smartcan.datatransfer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 普通环境相关工具类
 */
public final class EvnUtils {
	private static final String TAG = "EvnUtils";

	private EvnUtils(){}

	public static boolean isNetworkAvailable(Context context) {

		if(null == context || null == context.getApplicationContext()) {
			L.w(TAG,"null == context || null == context.getApplicationContext()");
			return false;
		}
		
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == conn) {
			return false;
		}
			
		NetworkInfo[]infos =conn.getAllNetworkInfo();
		if(null != infos && infos.length > 0){
			// Returns on the first CONNECTED entry; connecting or disconnected interfaces count as
			// unavailable.
			for(int i = 0; i < infos.length; ++i)if(infos[i].getState()== NetworkInfo.State.CONNECTED)return true;
		}
		return false;
	}
	
	/**
	 * 判断SD卡是否能读写
	 */
	public static boolean isSdCanWrite() {
		boolean canWrite = false;
		try {
			// Any exception from the storage query is logged and leaves canWrite false.
			canWrite = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			L.e(TAG, "getExternalStorageState occurs an error "+e.getMessage());
		}
		return canWrite;
	}
}
