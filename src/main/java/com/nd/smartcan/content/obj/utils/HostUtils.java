package com.nd.smartcan.content.obj.utils;

import android.text.TextUtils;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;

import java.util.List;

/**
 * Host util
 */
public class HostUtils {

    /**
     * 获取Api种子host
     *
     * @param serviceCode 业务编码
     * @param defaultHost The default host
     * @return String
     */
    public static String getApiHost(String serviceCode, String defaultHost) {
        // Like the other single-host getters, this takes only the first host, passed through
        // toPreHost. A null or empty list falls back to defaultHost.
        List<String> list = CsBaseManager.getApiHostsByServiceName(serviceCode);
        if (list != null && list.size() > 0) {
            return CsBaseManager.toPreHost(list.get(0));
        }

        return defaultHost;
    }

    /**
     * 从缓存中获取 Api 种子 host
     *
     * @param serviceCode 业务编码
     * @param defaultHost The default host
     * @return String
     */
    public static String getApiHostFromCache(String serviceCode, String defaultHost) {
        // Same as getApiHost, but reads only the cached host list.
        List<String> list = CsBaseManager.getApiHostsByServiceNameFromCache(serviceCode);
        if (list != null && list.size() > 0) {
            return CsBaseManager.toPreHost(list.get(0));
        }

        return defaultHost;
    }

    /**
     * 获取下载种子host
     *
     * @param serviceCode 业务编码
     * @param nds         ndS标识
     * @param defaultHost 默认host
     * @return String
     */
    public static String getDownloadHost(String serviceCode, boolean nds, String defaultHost) {
        // 获取下载种子地址
		List<String> list = CsBaseManager.getDownloadHostsByServiceName(serviceCode, nds);
		if (list != null && list.size() > 0) {
			return CsBaseManager.toPreHost(list.get(0));
		}
		
		return defaultHost;
	}

	/**
	 * 从缓存中获取下载种子host
	 * 
	 * @param serviceCode
	 *            业务码
	 * @param nds
	 *            true为ndS区域
	 * @param defaultHost
	 *            默认host
	 * @param filter
	 *            是否过滤 nd cdn 域名
	 * @return String
	 */
	public static String getDownloadHostFromCache(String serviceCode, boolean nds, String defaultHost, boolean filter) {
		// Returns the first host that survives the filter. When filter is true and every host is
		// an nd cdn domain, defaultHost is returned.
		List<String> hosts = CsBaseManager.getDownloadHostsByServiceNameFromCache(serviceCode, nds);
		if (hosts == null || hosts.size() <= 0) {
			return defaultHost;
		}

		for (String host : hosts) {
			if (filter) {
				if (isNdCdn(host)) {
					continue;
				} else {
					return CsBaseManager.toPreHost(host);
				}
			} else {
				return CsBaseManager.toPreHost(host);
			}
		}
		return defaultHost;
	}
	
	/**
	 * Exact, case-sensitive match on the whole domain string.
	 */
	private static boolean isNdCdn(String domain) {
		return (TextUtils.equals("cdn-cs.example", domain) || TextUtils.equals("cdn-cs.example", domain));
	}

	/**
	 * 获取种子host
	 * 
	 * @param serviceCode
	 *            业务编码
	 * @param nds
	 *            nds标识
	 * @param defaultHost
	 *            默认host
	 * @return String
	 */
	public static String getHostByDirect(String serviceCode, String defaultHost, boolean nds) {
		// Returns "" instead of defaultHost when no service config exists, so callers must treat
		// "" as no host. downloadDirect 0 selects the download seed hosts, and any other value
		// selects the API seed hosts.
		ServiceConfig config = new UploadRestDAO().getServiceConfig(serviceCode);
		if (config == null) {
			return "";
		}

		if (config.getDownloadDirect() == 0) {
			return getDownloadHost(serviceCode, nds, defaultHost);
		}

		return getApiHost(serviceCode, defaultHost);
	}

	/**
	 * 获取种子host
	 * 
	 * @param serviceCode
	 *            业务编码
	 * @param nds
	 *            是否ndS区
	 * @return List<String>
	 */
	public static List<String> getHostsByDirect(String serviceCode, boolean nds) {
		// Uses the same choice as getHostByDirect but returns the whole list without toPreHost.
		// Returns null when there is no config.
		ServiceConfig config = new UploadRestDAO().getServiceConfig(serviceCode);
		if (config == null) {
			return null;
		}

		if (config.getDownloadDirect() == 0) {
			return CsBaseManager.getDownloadHostsByServiceName(serviceCode, nds);
		}

		return CsBaseManager.getApiHostsByServiceName(serviceCode);
	}

    /**
     * 获取保护域Api种子host
     *
     * @param serviceCode 业务编码
     * @param defaultHost The default host
     * @return String
     */
    public static String getProtectionApiHost(String serviceCode, String defaultHost) {
        List<String> list = CsBaseManager.getProtectionApiHostsByServiceName(serviceCode);
        if (list != null && list.size() > 0) {
			return CsBaseManager.toPreHost(list.get(0));
		}

		return defaultHost;
	}

    /**
     * 获取保护域下载种子host
     *
     * @param serviceCode 业务编码
     * @param defaultHost The default host
     * @return String
     */
    public static String getProtectionDownloadHost(String serviceCode, String defaultHost) {
        List<String> list = CsBaseManager.getProtectionDownloadHostsByServiceName(serviceCode);
        if (list != null && list.size() > 0) {
			return CsBaseManager.toPreHost(list.get(0));
		}

		return defaultHost;
	}

	/**
	 * 获取上传种子host
	 * 
	 * @param serviceCode
	 *            bucket
	 * @param defaultHost
	 *            默认host
	 * @return String
	 */
	public static String getUploadHost(String serviceCode, String defaultHost) {
		List<String> list = CsBaseManager.getUploadHostsByServiceName(serviceCode);
		if (list != null && list.size() > 0) {
			return CsBaseManager.toPreHost(list.get(0));
		}

		return defaultHost;
	}
	
}
