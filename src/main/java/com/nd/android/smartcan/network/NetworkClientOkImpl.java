/*
 * Variant of the HttpURLConnection client that takes its connections from a pluggable
 * implementation instead of URL.openConnection, while keeping the parent's request, header,
 * response and retry handling. A factory must be registered through the static setter before an
 * instance is constructed, because each constructor asks that factory once for its own delegate.
 * Registering a factory later does not change instances that already exist, and the factory is
 * shared by all instances created afterwards.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.networkimp.INetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.INetworkClientOkImplFactory;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class NetworkClientOkImpl extends NetworkClientImpl {

	private static INetworkClientOkImplFactory sNetworkClientOkImplFactory;
	private INetworkClientOkImpl mNetworkClientOkImpl;
	private static String TAG = "NetworkClientOkImpl";

	/**
	 * Create an {@link NetworkClientOkImpl} with a default HTTP stack.
	 */
	public NetworkClientOkImpl() {
		this(null, null);
	}

	/**
	 * Kept only so old callers still compile: it logs a warning and ignores the argument; use the
	 * factory setter instead.
	 */
	@Deprecated
	public static void setNetworkClientOkImpl(
			INetworkClientOkImpl networkClientOkImpl) {
		Logger.w(TAG,
				"not support setNetworkClientOkImpl(INetworkClientOkImpl networkClientOkImpl) method");
	}

	public static void setmNetworkClientOkImplFactory(
			INetworkClientOkImplFactory networkClientOkImplFactory) {
		sNetworkClientOkImplFactory = networkClientOkImplFactory;
	}

	/**
	 * @param sslSocketFactory
	 *            Custom SslSocketFactory for HTTPS.
	 * @param verifier
	 *            Custom Verifier for HTTPS.
	 */
	public NetworkClientOkImpl(SSLSocketFactory sslSocketFactory,
			HostnameVerifier verifier) {
		super(sslSocketFactory, verifier);
		if (sNetworkClientOkImplFactory != null) {
			mNetworkClientOkImpl = sNetworkClientOkImplFactory
					.newINetworkClientOkImpl();
		} else {
			Logger.e(TAG, "sNetworkClientOkImplFactory is null");
		}

	}

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		if (mNetworkClientOkImpl == null) {
			Logger.e(TAG,
					"sNetworkClientOkImplFactory.newINetworkClientOkImpl() is null");
			return null;
		}
		return mNetworkClientOkImpl.createConnection(url);
	}
}
