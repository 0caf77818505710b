/*
 * Builds the full download URL for a service from a configured host, or the ContentBaseUrl
 * argument as fallback, plus either the "download" path or the "download/actions/direct" API path.
 * getHostAndUrl chooses between the two from the mode string and the service's downloadDirect
 * setting. Off the main thread the service config comes straight from the DAO. On the main thread
 * it is read only from cache, and one background fetch is queued when the cache is empty. The
 * shared volatile isRequesting flag stays set while that fetch is pending, so later main-thread
 * calls skip queuing another.
 */
package com.nd.smartcan.content.obj.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

/**
 * Url util
 */
public final class UrlUtils {
	private static final String TAG = UrlUtils.class.getSimpleName();
    private static volatile boolean isRequesting = false;

	/**
	 * 获取Api Url
	 *
	 * @param serviceCode 业务编码
	 * @return String
	 */
	public static String getApiUrl(String serviceCode) {
		// The "" + prefix turns a missing ContentBaseUrl argument into the text "null" instead of
		// a null reference.
		return HostUtils.getApiHostFromCache(serviceCode,
                "" + GlobalHttpConfig.getArgument("ContentBaseUrl")) + "download/actions/direct";
	}

	/**
	 * 获取下载 Url
	 *
	 * @param serviceCode 业务编码
	 * @param nds         true的时候为ndS区域
	 * @param filter      是否过滤 nd cdn 域名
	 * @return String
	 */
	public static String getDownloadUrl(String serviceCode, boolean nds, boolean filter) {
		// The filter flag lets HostUtils skip certain CDN hosts in the cached list before it falls
		// back to the base URL.
		return HostUtils.getDownloadHostFromCache(serviceCode, nds,
                "" + GlobalHttpConfig.getArgument("ContentBaseUrl"), filter) + "download";
	}

	/**
	 * 拼接URL
	 *
	 * @param serviceCode 业务编码
	 * @param nds         true的时候为ndS区域
	 * @param mode        种子模式
     * @param filter      是否过滤 nd cdn 域名
	 * @return String
	 */
	public static String getHostAndUrl(String serviceCode, boolean nds, String mode, boolean filter) {
		ServiceConfig config = getServiceConfig(serviceCode);

		// Without a config, for example on the main thread before the cache holds one, the API
		// path is used.
		if (config == null) {
			return getApiUrl(serviceCode);
		}

		int direct;
        // "normal" forces 0, the plain download host. "auto" takes the service's downloadDirect
        // value. Any other mode, null included, forces 1, the direct API path. E.g. "auto" with
        // downloadDirect 0 returns the download URL.
        if (TextUtils.equals("normal", mode)) {
            direct = 0;
        } else if (TextUtils.equals("auto", mode)) {
            direct = config.getDownloadDirect();
        } else {
            direct = 1;
        }

		if (direct == 0) {
			return getDownloadUrl(serviceCode, nds, filter);
		} else {
			return getApiUrl(serviceCode);
		}
	}

	private static ServiceConfig getServiceConfig(String serviceCode) {
        // 如果在主线程中只从缓存数据里读取数据，不从网络数据中读取
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the DAO call is allowed to block while it reads beyond the
            // cache.
            return new UploadRestDAO().getServiceConfig(serviceCode);
        }

		// 如果在主线程中，从缓存中获取数据，当缓存中没有数据，启动请求去获取，然后直接使用默认配置信息
		ServiceConfig config = new UploadRestDAO().getServiceConfigFromCache(serviceCode);
		if (config == null && !isRequesting) {
			Log.i(TAG, "requesting service config");

			// The flag is set before queuing, so main-thread calls made while the fetch is pending
			// return null without queuing another.
			isRequesting = true;
			ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new UploadRestDAO().getServiceConfig(serviceCode);
                    } catch (Exception e) {
                        Log.w(TAG, "getServiceConfig:" + e.getMessage());
                    }
                    // The reset comes after the catch, so a failed fetch still lets a later call
                    // try again.
                    isRequesting = false;

                    Log.i(TAG, "over requesting service config");
                }
            });
		}

		// On the main thread this is the cached config or null; the result of the background fetch
		// is never returned to this caller.
		return config;
	}

	/**
	 * 获取相对路径 URL
	 *
	 * @param serviceCode 业务编码
	 * @return String
	 */
	public static String getUrl(String serviceCode) {
		// Unlike getHostAndUrl, this calls the DAO directly on any thread, so it is not limited to
		// the cache. A missing config yields an empty path.
		ServiceConfig config = new UploadRestDAO().getServiceConfig(serviceCode);
		if (config == null) {
			return "";
		}

		if (config.getDownloadDirect() == 0) {
			return "download";
		}

		return "download/actions/direct";
	}

	/**
	 * 获取 URL 参数
	 *
	 * @param request 上传请求
	 * @return String
	 */
	public static String getUrlParam(UploadRequest request) {
		// Each non-empty value is appended unencoded with a leading &, e.g. region "r1" and bucket
		// "b1" give "&regionName=r1&bucketName=b1". A null request gives "".
		String param = "";
		if (request != null) {
			if (!TextUtils.isEmpty(request.getRegionName())) {
				param += "&regionName=" + request.getRegionName();
			}
			if (!TextUtils.isEmpty(request.getBucketName())) {
				param += "&bucketName=" + request.getBucketName();
			}
		}

		return param;
	}

}
