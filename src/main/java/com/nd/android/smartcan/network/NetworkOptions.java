/*
 * Holds one process-wide URL converter, read by the HTTP client to rewrite plain http URLs when
 * DNS optimization is on.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.base.UrlConverter;

/**
 *  网络设置
 *
 */
public class NetworkOptions {

	private static UrlConverter mConverter;

	public static UrlConverter getUrlConverter() {
		return mConverter;
	}

	public static void setUrlConverter(UrlConverter urlConverter) {
		mConverter = urlConverter;
	}

}
