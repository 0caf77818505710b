/*
 * Static helpers that report runtime state: network, screen lock, foreground status, running
 * services, tablet size, a device-derived UUID, file extensions and date formatting. Most of them
 * reach system services through the Application held by SdkManager. When that Application is null
 * or a lookup throws, most return false, null or an empty string instead of propagating the error.
 */
package com.nd.smartcan.datalayer.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * 工具类，用于获取记录运行时的状态
 */
public class SdkEnvironment {
	private static final String TAG = "SdkEnvironment";

	public static boolean checkHasMapLib() {
		boolean hasMapLib = false;
		try {
			// Only probes whether the class can be loaded; any exception means the library is
			// absent.
			Class.forName("com.google.android.maps.MapActivity");
			hasMapLib = true;
		} catch (Exception e) {
			hasMapLib = false;
			Logger.w(SdkEnvironment.class, "has no map lib");
		}
		return hasMapLib;
	}

	public static String formatDateTime(Date dateTime) {
		// The default pattern gives a 19-character, 24-hour timestamp such as "yyyy-MM-dd
		// HH:mm:ss".
		return formatDateTime(dateTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 得到前台栈中的包的名字（含前台栈上的服务）
	 * 
	 * @return
	 */
	private static String[] getActivePackages() {
		// From API 21 the packages of foreground processes are collected; earlier versions use the
		// top activity of the newest running task.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getActivePackagesLollipop() : getActivePackagesKitkatWatch();
	}

	@SuppressWarnings("deprecation")
	private static String[] getActivePackagesKitkatWatch() {
		if (SdkManager.sharedManager().getApp() == null) {
			Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
			return null;
		}
		ActivityManager am = (ActivityManager) SdkManager.sharedManager().getApp().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Asks for one task only, so the array holds exactly one package name.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		return new String[]{
			taskInfo.get(0).topActivity.getPackageName()
		};
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String[] getActivePackagesLollipop() {
		if (SdkManager.sharedManager().getApp() == null) {
			Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
			return null;
		}

		ActivityManager am = (ActivityManager) SdkManager.sharedManager().getApp().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The set removes packages shared by several foreground processes, but its order is not
		// defined, so element 0 is not tied to any particular process.
		Set<String> activePackages = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				activePackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}
		return activePackages.toArray(new String[activePackages.size()]);
	}

	/**
	 * 取文件的扩展名
	 * 
	 * @param fName
	 * @return
	 */
	public static String getFileExt(String fName) {
		if (TextUtils.isEmpty(fName)) {
			return "";
		} else {
			// The last dot wins: "a.tar.gz" gives "gz", "name." gives "", ".bashrc" gives
			// "bashrc".
			int pos = fName.lastIndexOf(".");
			if (pos == -1) {
				return "";
			} else {
				return fName.substring(pos + 1);
			}
		}
	}

	/**
	 * @return 获取系统默认区域的国家代码
	 */
	public static String getLanguage() {
		// Returns the country part of the default locale, for example "CN" for zh_CN, or "" when
		// the locale has no country.
		return Locale.getDefault().getCountry();
	}

	public static String getUUID() {
		String UUID = "";
		try {
			Context context = SdkManager.sharedManager().getApp().getApplicationContext();

			final String tmDevice = Tools.getPhoneIMEIorESN(context);

			final String tmSerial = Tools.getPhoneSimSerialNumber(context);

			final String androidId = ""
					+ Settings.Secure.getString(SdkManager.sharedManager().getApp().getContentResolver(), Settings.Secure.ANDROID_ID);

			// The high 64 bits come from the ANDROID_ID hash; the low 64 bits take the device id
			// hash in the upper half and the SIM serial hash OR'd into the lower half.
			UUID uuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			UUID = uuid.toString();
		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.w(SdkEnvironment.class, "" + msg);
		}

		Log.d("debug", "uuid=" + UUID);
		return UUID;
	}

	/**
	 * 判断应用是否在前台
	 * 
	 * @return true 前台， false 非前台
	 */
	public static boolean isAppOnForeground() {
		// A locked screen counts as background before any package lookup is made.
		if (isScreenLock())
			return false;

		try {
			String[] packageNames = getActivePackages();
			Context ctx = SdkManager.sharedManager().getApp().getApplicationContext();
			// A null or empty package array throws here, and the catch below turns that into
			// false.
			if (TextUtils.equals(packageNames[0], ctx.getPackageName()))
				return true;
		} catch (Exception e) {
			Logger.w(TAG, "isAppOnForeground:" + e.getMessage());
		}

		return false;
	}

	public static boolean isNetworkAvailable() {
		if (SdkManager.sharedManager().getApp() == null) {
			Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
			return false;
		}
		Context context = SdkManager.sharedManager().getApp().getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// No active network at all is reported as unavailable.
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 判断是否锁屏状态
	 */
	public static boolean isScreenLock() {
		if (SdkManager.sharedManager().getApp() == null) {
			Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
			return false;
		}
		KeyguardManager km = (KeyguardManager) SdkManager.sharedManager().getApp().getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode())
			return true;

		return false;
	}

	/**
	 * 判断手机是否有SDCard
	 * 
	 * @return true = SDcard存在,false = 不存在
	 */
	public static boolean isSdcardExist() {
		return Tools.isSDCardExist();
	}

	/**
	 * 判断某个服务是否正在运行
	 * 
	 * @param service
	 * @return
	 */
	public static boolean isServiceWorked(String service) { 
		if (SdkManager.sharedManager().getApp() == null) {
			Logger.w(TAG, "SdkManager.sharedManager().getApp() == null");
			return false;
		}
		ActivityManager myManager = (ActivityManager) SdkManager.sharedManager().getApp()
				.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals(service)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断设备是否为平板机
	 * 
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean isTabletDevice() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Configuration config = SdkManager.sharedManager().getApp().getResources().getConfiguration();
			try {
				// Calls isLayoutSizeAtLeast reflectively with the xlarge size class; any
				// reflection failure falls through to false.
				Method method = config.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				return (Boolean) method.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateTime(Date dateTime, String format) {
		// A new formatter is built on each call, using the default locale; an invalid pattern
		// throws IllegalArgumentException to the caller.
		SimpleDateFormat lnDateFormat = new SimpleDateFormat(format);
		return lnDateFormat.format(dateTime);
	}

}
