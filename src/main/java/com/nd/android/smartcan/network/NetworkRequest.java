/*
 * Describes one HTTP request through a fluent builder: URL, numeric method code, headers, body,
 * retry policy, timeouts and a DNS-optimization flag. The network client reads these back through
 * the getters when it opens the connection. Requests start from the static url factory, and the
 * setters return this so calls can be chained. Headers stay unique by name, because each add first
 * removes earlier headers with the same name. The body is created lazily as form-encoded output
 * the first time it is asked for.
 */
package com.nd.android.smartcan.network;

import android.net.Uri;
import android.text.format.DateUtils;

import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.retry.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 *基于URl base 的HTTP Request
 *
 */
public class NetworkRequest {

	private TypedOutput output;
	private List<Header> headers;
	private RetryPolicy retryPolicy;
	private String url;
	private int method = 0;
	private boolean optimizeDns = true;
	/**
	 * 15 and 20 seconds, turned into milliseconds through DateUtils, give 15000 and 20000.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT_MS = (int) (15 * DateUtils.SECOND_IN_MILLIS);
	private static final int DEFAULT_READ_TIMEOUT_MS = (int) (20 * DateUtils.SECOND_IN_MILLIS);
	/** The default connect timeout in milliseconds */
	private int timeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
	/** The default read timeout in milliseconds */
	private int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;

	public NetworkRequest() {
		retryPolicy = RetryPolicy.NONE.clone();
		headers = new ArrayList<Header>();
	}



	/**
	 * 得到请求的 TypedOutput ,param
	 * @return TypedOutput body,param
	 */

	public TypedOutput getOutput() {
		// The body is created lazily, so this getter never returns null and form parameters can be
		// added through outputParams without setting a body first.
		if (output == null) {
			output = new TypedFormUrlEncoded();
		}
		return output;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public String getBodyContentType() {
		// Unlike getOutput, this does not create the body, so it returns an empty string until a
		// body exists.
		return output == null ? "" : output.mimeType();
	}

	/**
	 * 得到请求的方法类型
	 */
	public int getMethod() {
		return method;
	}


	/**
	 * 得到请求的重试策略
	 */
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}


	/**
	 * 得到请求的 url
	 */
	public String getUrl() {
		return url;
	}


	/**
	 * 指定请求的方法类型
	 * @param method -1 按body判断GET/POST, 0 GET, 1 POST, 2 PUT, 3 DELETE,
	 *            4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH
	 */
	public NetworkRequest method(int method) {
		this.method = method;
		return this;
	}

	/** Only do DNS optimization if requested. Otherwise, do plain HTTP */
	public NetworkRequest optimizeDns(boolean optimize) {
		optimizeDns = optimize;
		return this;
	}

	/** true if DNS optimization is to be done */
	public boolean isOptimizeDns() {
		return optimizeDns;
	}

	/**
	 * 指定请求的资源
	 * @param resource
	 * @return
	 */
	public static NetworkRequest url(String resource) {
		NetworkRequest request = new NetworkRequest();
		request.url = resource;
		return request;
	}

	/**
	 * 指定请求的重试策略
	 * @param retryPolicy
	 */
	public NetworkRequest retryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public NetworkRequest addHeader(String name, String value) {
		// A null name or value is dropped silently; a valid pair replaces any header with the same
		// name.
		if (name != null && value != null) {
			addHeader(new BasicHeader(name, value));
		}
		return this;
	}

	public NetworkRequest addHeaders(List<Header> headers) {
		if (headers != null) {
			// Within one list, the last header with a repeated name wins, because each add first
			// removes earlier matches.
			for (Header header : headers) {
				if (header != null) {
					String name = header.getName();
					if (name != null) {
						String headerClear = name;
						removeHeader(headerClear);
						addHeader(header);
					}
				}
			}
		}
		return this;
	}

	public NetworkRequest removeHeader(String header) {
		if (header != null && header != "") {
			if (headers != null) {
				// The loop walks backwards so that removals do not shift the indices still to be
				// visited. Every header whose name matches exactly, case included, is removed.
				for (int i = headers.size() - 1; i >= 0; i--) {
					Header hd = headers.get(i);
					if (hd != null) {
						String name = hd.getName();
						if (name != null && header.equals(name)) {
							headers.remove(hd);
						}
					}
				}
			}
		}
		return this;
	}

	/**
	 * 重新设置url(可以用于URL改变重新请求等)
	 * @param url
	 * @return
	 */
	public NetworkRequest resetUrl(String url) {
		// Changes only the URL and keeps headers, body and settings, so the same request object
		// can be sent again to a new address.
		this.url = url;
		return this;
	}

	/**
	 * 指定链接的超时时间
	 * @param timeoutMs
	 * @return
	 */
	public NetworkRequest timeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
		return this;
	}

	/**
	 * 指定读取的超时时间
	 * @param readTimeoutMs
	 * @return
	 */
	public NetworkRequest readTimeoutMs(int readTimeoutMs) {
		this.readTimeoutMs = readTimeoutMs;
		return this;
	}

	/**
	 * 为请求对象添加什么样的body主题内容
	 * @param output
	 * @see TypedOutput
	 */
	public <T extends TypedOutput> T output(T output) {
		// Returns the body with the type that was passed in, so the caller can keep configuring
		// it. The new body also sets the content type that getBodyContentType reports.
		this.output = output;
		return output;
	}

	/**
	 * 为请求对象添加请求头信息
	 *
	 * @param header
	 * @see org.apache.http.Header
	 */

	public NetworkRequest addHeader(Header header) {
		if (header == null || header.getName() == null
				|| header.getName() == "") {
			return this;
		}
		String headerClear = header.getName();
		// The old header is removed even when the new value is null, so adding a null-valued
		// header deletes that name.
		removeHeader(headerClear);
		if (header.getValue() != null) {
			headers.add(header);
		}
		return this;
	}

	/**
	 * 得到请求的连接超时时间
	 * @return
	 */
	public int getTimeoutMs() {
		return timeoutMs;
	}

	/**
	 * 得到请求的读取超时时间
	 * @return
	 */
	public int getReadTimeoutMs() {
		return readTimeoutMs;
	}

	public TypedFormUrlEncoded outputParams() {
		TypedOutput output = getOutput();
		// Because getOutput never returns null, this throws only when a non-form body was set
		// through output().
		if (output == null || !(output instanceof TypedFormUrlEncoded)) {
			throw new IllegalArgumentException("TypedOutput Type Error");
		}
		return (TypedFormUrlEncoded) output;
	}

	private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		byte[] entity = null;
		if (null != params && !params.isEmpty() && null != paramsEncoding
				&& "" != paramsEncoding) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					encodedParams.append(Uri.encode(entry.getKey(), paramsEncoding));
					encodedParams.append('=');
					encodedParams.append(Uri.encode(entry.getValue(), paramsEncoding));
					encodedParams.append('&');
				}
				encodedParams.deleteCharAt(encodedParams.length() - 1);
				entity = encodedParams.toString().getBytes(paramsEncoding);
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
			}
		}
		return entity;
	}
}
