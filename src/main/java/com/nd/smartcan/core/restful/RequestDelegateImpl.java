/*
 * Wraps a ClientResource and an HTTP method code as the request delegate, keeping one encoded URL
 * that both this object and the resource's network request use. The URL is encoded on construction
 * and in setUrlAndEncode through an optional process-wide IRequestDelegateImpl hook. The hook must
 * be installed with setRequestDelegateImpl before an instance is built for that instance's URL to
 * be encoded. getHost and getURI split the stored URL. setRequestHead turns Cookie headers into
 * cookie calls and can drop Authorization headers.
 */
package com.nd.smartcan.core.restful;

import android.text.TextUtils;

import com.nd.smartcan.coreimp.restful.IRequestDelegateImpl;

import java.net.URI;
import java.util.List;

import org.apache.http.Header;

public class RequestDelegateImpl extends AbsExtendedRequestDelegate {
	private static final String TAG = "RequestDelegateImpl";
	private ClientResource mClientResource;
	/**
	 * Set from the checkAuth constructor argument; when true, setRequestHead silently skips any
	 * Authorization header.
	 */
	private boolean cleanAuth = false;
	private String mUrl;
	private int mMethod;

	/**
	 * Shared by every instance; while null, URLs are stored exactly as given.
	 */
	private static IRequestDelegateImpl sRequestDelegateImpl = null;

	/**
	 * Falls back to the raw url both when no hook is installed and when the hook throws, so a
	 * failed encoding never stops the request from being built.
	 */
	protected static String httpUrlEncode(String url){
		if(sRequestDelegateImpl == null){
			return url;
		}else{
			try{
				return sRequestDelegateImpl.httpUrlEncode(url);
			}catch(Exception e){
				LogHandler.e(TAG, TAG+ " Exception " + e.getMessage());
				return url;
			}
		}
	}

	public static void setRequestDelegateImpl(IRequestDelegateImpl requestDelegateImpl) {
		sRequestDelegateImpl = requestDelegateImpl;
	}

	public RequestDelegateImpl(ClientResource clientResource, int method) {
		this(clientResource, method, false);
	}

	public RequestDelegateImpl(ClientResource clientResource, int method, boolean checkAuth) {
		mClientResource = clientResource;
		mMethod = method;
		cleanAuth = checkAuth;
		// 外部新建&&调用 重新编码地址;
		if (mClientResource != null) {
			// With a null resource mUrl stays null; getHost and getURI then return "" because
			// URI.create(null) throws and is caught.
			setUrlAndEncode(mClientResource.getURI());
		}
	}

	@Override
	public List<Header> getHeaders() {
		if (mClientResource != null) {
			return mClientResource.getHeader();
		}
		return null;
	}

	@Override
	public final String getHost() {
		return getHost(mUrl);
	}

	@Override
	public final int getMethod() {
		return mMethod;
	}

	@Override
	public Object getOptionsByKey(String key) {
		if (mClientResource != null) {
			return mClientResource.getOptionsByKey(key);
		}
		return null;
	}

	@Override
	public final String getURI() {
		return getURI(mUrl);
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public final void setRequestHead(String header, String value) {
		// Splits at the first '=' only, so "sid=a=b" becomes setCookie("sid", "a=b"), and "sid"
		// with no '=' becomes setCookie("sid", null).
		if (header.compareToIgnoreCase("Cookie") == 0) {
			int index = value.indexOf('=');
			if (index == -1) {
				mClientResource.setCookie(value,null);
			} else {
				mClientResource.setCookie(
						value.substring(0, index),
						value.substring(index + 1));
			}
		} else {
			if (!cleanAuth || !"Authorization".equalsIgnoreCase(header)) {
				mClientResource.addHeader(header, value);
			}
		}
	}

	protected static String getHost(String url) {
		try{
			URI uri = URI.create(url);
			return uri.getAuthority();
		}catch(Exception e){
			LogHandler.w(TAG, "String getHost() Exception " + e.getMessage());
			return "";
		}		
	}

	protected static String getURI(String url) {
		String host = getHost(url);
		if (!TextUtils.isEmpty(host)) {
			int index = url.indexOf(host);
			if (index >= 0) {
				return url.substring(index + host.length());
			}
		}
		return "";
	}

	@Override
	public void setUrlAndEncode(String url) {
		mUrl = httpUrlEncode(url);
		// Keeps the network request on the same encoded URL as mUrl; needs a non-null
		// mClientResource.
		mClientResource.getmNetworkRequest().resetUrl(mUrl);
	}

}
