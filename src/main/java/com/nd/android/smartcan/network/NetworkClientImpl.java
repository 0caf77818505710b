package com.nd.android.smartcan.network;

import android.util.Log;

import com.nd.android.smartcan.network.base.ByteArrayPool;
import com.nd.android.smartcan.network.base.PoolingByteArrayOutputStream;
import com.nd.android.smartcan.network.exception.NetworkException;
import com.nd.android.smartcan.network.exception.NoConnectionException;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.exception.ServerException;
import com.nd.android.smartcan.network.exception.TimeoutException;
import com.nd.android.smartcan.network.mime.TypedInput;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.android.smartcan.network.retry.RetryPolicy;
import com.nd.android.smartcan.network.util.HttpsConnectionHelper;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;


import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Default network client implementation:
 * 
 * <ul>
 * <li>Create HttpUrlConnection to send request, parse response and process.</li>
 * </ul>
 */
public class NetworkClientImpl implements NetworkClient {

	/** The default number of retries */
	private static final int DEFAULT_MAX_NUM_408_RETRIES = 1;
	private static final int DEFAULT_POOL_SIZE = 4096;
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private static final String TAG = "NetworkClient";
	/** Header in which an OkHttp-backed connection reports the protocol it selected. */
	private static final String SELECTED_PROTOCOL = "OkHttp-Selected-Protocol";

	/**
	 * hostnameVerifier是用于校验root域名是否正确的工具
	 */
	private final HostnameVerifier mHostnameVerifier;

	/**
	 * socket工厂类
	 */
	private final SSLSocketFactory mSslSocketFactory;

	/** 流的缓冲池 */
	protected final ByteArrayPool mPool;

	/**
	 * Reset at the start of each performRequest call; caps immediate retries on HTTP 408 at
	 * DEFAULT_MAX_NUM_408_RETRIES.
	 */
	private int retries408 = 0;

	/**
	 * Adds the contents of the request body if it should exist.
	 * 
	 * @param connection
	 *            The {@link HttpURLConnection} to add the body to
	 * @param output
	 *            The {@link TypedOutput} to add the data from
	 * @throws IOException
	 *             if output stream write occur error
	 */
	private static void addBodyIfExists(HttpURLConnection connection, TypedOutput output)
			throws IOException {

		// An empty body opens no output stream and sends no Content-Type.
		if (output.length() <= 0) {
			return;
		}

		// setDoOutput and the Content-Type header must come before getOutputStream, because
		// headers go out before the body.
		connection.setDoOutput(true);
		connection.addRequestProperty(HEADER_CONTENT_TYPE, output.mimeType());
		DataOutputStream out = new DataOutputStream(
				connection.getOutputStream());
		output.writeTo(out);
		out.close();
	}

	/**
	 * 尝试重试查询，重试策略的参照是默认的或者指定的能够重试策略
	 * 
	 * @param request
	 * @param exception
	 * @throws PerformException
	 */
	private static void attemptRetryOnException(NetworkRequest request,
			PerformException exception) throws PerformException {
		RetryPolicy retryPolicy = request.getRetryPolicy();

		// The policy either returns, and the caller's loop sends the request again, or throws to
		// end the retries.
		try {
			retryPolicy.retry(exception);
		} catch (PerformException e) {
			// rethrow to our clients
			throw e;
		}
	}

	/**
	 * Wraps the response stream of the connection in an HttpEntity.
	 * 
	 * @param connection
	 * @return
	 */
	private static HttpEntity entityFromConnection(HttpURLConnection connection) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream = null;
		try {
			// For error statuses getInputStream throws and the body comes from the error stream
			// instead; that may be null, which entityToBytes reports as ServerException.
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		// Stays -1 when the server sent no length.
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		return entity;
	}

	/**
	 * 
	 * Reads the contents of HttpEntity into a byte[].
	 * 
	 * 
	 * @param entity
	 * @return
	 * @throws IOException
	 * @throws ServerException
	 */
	private byte[] entityToBytes(HttpEntity entity) throws IOException,
			ServerException {
		// The declared length, possibly -1, is passed as the initial size.
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(
				mPool, (int) entity.getContentLength());
		byte[] buffer = null;
		try {
			InputStream in = entity.getContent();
			if (in == null) {
				throw new ServerException();
			}
			// Borrowed from mPool and handed back in the finally block.
			buffer = mPool.getBuf(1024);
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			try {
				// Close the InputStream and release the resources by
				// "consuming the content".
				entity.consumeContent();
			} catch (IOException e) {
				// This can happen if there was an exception above that left the
				// entity in an invalid state.
				Log.v(TAG, "Error occured when calling consumingContent");
			}
			mPool.returnBuf(buffer);
			bytes.close();

		}
	}

	/**
	 * 判断协议是不是HTTP协议
	 * 
	 * @param converterUrl
	 * @return
	 */
	private boolean isHttpProtocol(URL converterUrl) {
		// Only plain http URLs go through the URL converter; https URLs are never rewritten.
		return null != converterUrl
				&& "http".equals(converterUrl.getProtocol());
	}

	/**
	 * 打开连接，并配置连接参数
	 * 
	 * @param url
	 * @param request
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection openConnection(URL url, NetworkRequest request)
			throws IOException {
		HttpURLConnection connection = createConnection(url);

		// Defaults from NetworkRequest are 15000 ms to connect and 20000 ms to read.
		connection.setConnectTimeout(request.getTimeoutMs());
		connection.setReadTimeout(request.getReadTimeoutMs());
		connection.setUseCaches(true); // NOSONAR
		connection.setDoInput(true);

		// use caller-provided custom SslSocketFactory, if any, for HTTPS
		if ("https".equals(url.getProtocol())) {
			if (mSslSocketFactory != null) {
				((HttpsURLConnection) connection)
						.setSSLSocketFactory(mSslSocketFactory);
			}

			if (mHostnameVerifier != null) {
				((HttpsURLConnection) connection)
						.setHostnameVerifier(mHostnameVerifier);
			}

		}
		return connection;
	}

	/**
	 * Diagnostic only: any exception, such as an unparsable originUrl, is logged and swallowed so
	 * logging never affects the request.
	 */
	private void printErrorLog(HttpURLConnection connection, String originUrl,
			String statusCode) {
		try {
			if (connection != null) {
				URL url = new URL(originUrl);
				StringBuffer buffer = new StringBuffer();
				buffer.append("status " + statusCode + "\n");
				buffer.append("原始的url的host是 " + url.getHost() + "\n");
				buffer.append("connection.getURL().getHost()是 "
						+ connection.getURL().getHost() + "\n");
				Logger.d("NetworkClientImpl", buffer.toString());
			}
		} catch (Exception ex) {
			Logger.w("NetworkClientImpl", "打印请求日志信息异常，对业务没有影响"
					+ ex.getMessage());
		}

	}

	/**
	 * 配置连接
	 * 
	 * @param connection
	 * @param request
	 * @throws IOException
	 */
	static void setConnectionParametersForRequest(HttpURLConnection connection,
			NetworkRequest request) throws IOException {
		TypedOutput output = request.getOutput();
		switch (request.getMethod()) {
		// Legacy mode: a non-empty body makes it a POST; with an empty body no method is set and
		// the connection's default is used.
		case -1:
			// This is the deprecated way that needs to be handled for backwards
			// compatibility.
			//
			// If the request's post body is null, then the assumption is that
			// the request is
			// GET. Otherwise, it is assumed that the request is a POST.
			if (output.length() > 0) {
				// Prepare output. There is no need to set Content-Length
				// explicitly,
				// since this is handled by HttpURLConnection using the size of
				// the prepared
				// output stream.
				connection.setDoOutput(true);
				// The method must be set before getOutputStream is called.
				connection.setRequestMethod("POST");
				connection.addRequestProperty("Content-Type",
						request.getBodyContentType());
				DataOutputStream out = new DataOutputStream(
						connection.getOutputStream());
				request.getOutput().writeTo(out);
				out.close();
			}
			break;
		case 0:
			connection.setRequestMethod("GET");
			break;
		case 3:
			connection.setRequestMethod("DELETE");
			break;
		case 1:
			connection.setRequestMethod("POST");
			addBodyIfExists(connection, output);
			break;
		case 2:
			connection.setRequestMethod("PUT");
			addBodyIfExists(connection, output);
			break;
		case 4:
			connection.setRequestMethod("HEAD");
			break;
		case 5:
			connection.setRequestMethod("OPTIONS");
			break;
		case 6:
			connection.setRequestMethod("TRACE");
			break;
		case 7:
			connection.setRequestMethod("PATCH");
			addBodyIfExists(connection, output);
			break;
		default:
			// performRequest wraps this in a PerformException.
			throw new IllegalStateException("Unknown method type.");
		}
	}

	/**
	 * 根据传入的网络请求，开始创建连接，并且返回连接回来的数据
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 */
	private BasicHttpResponse startHttpConnect(NetworkRequest request)
			throws IOException {

		String oldUrl = request.getUrl();
		URL converterUrl = null;
		try {
			converterUrl = new URL(oldUrl);
		} catch (MalformedURLException e) {
			Logger.e(getClass(), e.getMessage());
			throw new IOException(e.getMessage());
		}
		// Host and port come from the original URL, so the Host header names the original server
		// even when the connection goes to a converted URL.
		String host = converterUrl.getHost();
		int port = converterUrl.getPort();
		boolean urlIsChanged = false;
		// Conversion needs a registered converter, a request that allows DNS optimization and a
		// plain http URL. A null result or an exception keeps the original URL.
		if (NetworkOptions.getUrlConverter() != null
				&& request.isOptimizeDns() && isHttpProtocol(converterUrl)) {
			try {
				String newUrl = NetworkOptions.getUrlConverter()
						.convertUrl(oldUrl);
				if (newUrl != null) {
					converterUrl = new URL(newUrl);
					urlIsChanged = true;
				}
			} catch (Exception e) {
				Logger.e(TAG, "convertUrl occur errors , use the old url"
						+ e.getMessage());
				urlIsChanged = false;
			}
		}

		HttpURLConnection connection = openConnection(converterUrl, request);

		// Copy the request headers onto the connection.
		for (Header header : request.getHeaders()) {
			connection.addRequestProperty(header.getName(), header.getValue());
		}

		String hostStr = host;
		if (port >= 0) {
			hostStr = hostStr + ":" + port;
		}
		// Set after the caller's headers, so it replaces any Host the caller supplied.
		connection.setRequestProperty("Host", hostStr);

		// These headers are only added when the URL was rewritten; all three carry the original
		// host.
		if (urlIsChanged) {
			String descUrlHostStr = host;
			if (port >= 0) {
				descUrlHostStr = descUrlHostStr + ":" + port;
			}
			connection.setRequestProperty("FiddlerHost", descUrlHostStr);
			connection.setRequestProperty("x-online-host", descUrlHostStr);

			String oldUrlHostStr = host;
			if (port >= 0) {
				oldUrlHostStr = oldUrlHostStr + ":" + port;
			}
			connection.setRequestProperty("SDPHost", oldUrlHostStr);
		}

		// Must follow all header setting: writing the body opens the connection, after which
		// request properties can no longer be changed.
		setConnectionParametersForRequest(connection, request);

		String contentType = "";
		int responseCode = connection.getResponseCode();
		// Logs every status outside 200..299, including -1.
		if (responseCode < HttpStatus.SC_OK
				|| responseCode >= HttpStatus.SC_OK + 100) {
			printErrorLog(connection, oldUrl, "" + responseCode);
		}

		if (responseCode == -1) {
			// -1 is returned by getResponseCode() if the response code could
			// not be retrieved.
			// Signal to the caller that something was wrong with the connection.
			throw new IOException(
					"Could not retrieve response code from HttpUrlConnection.");
		}
		// Only the first value of each header is kept; the null key holds the status line and is
		// skipped.
		List<Header> addHeadList = new ArrayList<Header>();
		Map<String, List<String>> map = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			addHeadList
					.add(new BasicHeader(entry.getKey(), entry.getValue()
							.get(0)));
			// contentType stays empty unless the connection reports the protocol it selected.
			if (SELECTED_PROTOCOL.equals(entry.getKey())) {
				contentType = entry.getValue().get(0);
			}

		}

		ProtocolVersion protocolVersion = HttpsConnectionHelper
				.createProtocolVersion(contentType);
		BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion,
				connection.getResponseCode(), connection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		// The entity wraps the live response stream; the caller has to read or consume it.
		response.setEntity(entityFromConnection(connection));
		if (addHeadList.size() > 0) {
			for (Header header : addHeadList) {
				response.addHeader(header);
			}
		}
		return response;

	}

	/**
	 * 产生一个HttpUrlConnection的连接
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Create an {@link NetworkClientImpl} with a default HTTP stack.
	 */
	public NetworkClientImpl() {
		this(null, null);
	}

	/**
	 * @param sslSocketFactory
	 *            Custom SslSocketFactory for HTTPS.
	 */
	public NetworkClientImpl(SSLSocketFactory sslSocketFactory) {
		this(sslSocketFactory, null);
	}

	/**
	 * @param sslSocketFactory
	 *            Custom SslSocketFactory for HTTPS.
	 * @param verifier
	 *            Custom Verifier for HTTPS.
	 */
	public NetworkClientImpl(SSLSocketFactory sslSocketFactory,
			HostnameVerifier verifier) {
		mHostnameVerifier = verifier;
		mSslSocketFactory = sslSocketFactory;
		mPool = new ByteArrayPool(DEFAULT_POOL_SIZE);
	}

	@Override
	public HttpResponse performRequest(NetworkRequest request)
			throws PerformException {
		retries408 = 0;
		while (true) {

			HttpResponse httpResponse;

			try {
				httpResponse = startHttpConnect(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Any status from 200 to 299 is success; everything else becomes a
				// NetworkException.
				if (statusCode >= HttpStatus.SC_OK
						&& statusCode <= HttpStatus.SC_OK + 99) {
					return httpResponse;
				}

				// Some error occured
				NetworkException networkException = new NetworkException(
						httpResponse);

				// A 408 is retried at once without consulting the retry policy; a second 408 is
				// thrown.
				if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT
						&& (retries408 < DEFAULT_MAX_NUM_408_RETRIES)) {
					// Retry request on HTTP status code 408。If maximum number
					// of retries
					// have already
					// been made, throw the NetworkException thrown above.
					retries408++;
					try {
						httpResponse.getEntity().consumeContent();
					} catch (IOException e) {
						Log.v(TAG, "Error occured when calling consumingContent");
					}
					continue;
				} else {
					throw networkException;
				}
			} catch (SocketTimeoutException te) {
				attemptRetryOnException(request, new TimeoutException());
			} catch (ConnectTimeoutException te) {
				attemptRetryOnException(request, new TimeoutException());
			} catch (MalformedURLException e) {
				throw new PerformException("Bad URL " + request.getUrl(), e);
			} catch (IOException e) {
				// Any other I/O failure, including an unreadable response code, ends the call
				// without a retry.
				throw new NoConnectionException(e);
			} catch (IllegalStateException e) {
				// Raised for an unknown method code.
				throw new PerformException(e);
			}
		}
	}

	/**
	 * Simple immutable implementation of {@link TypedInput}.
	 */
	private static class TypedInputStream implements TypedInput {
		private final String mimeType;
		private final long length;
		private final InputStream stream;

		private TypedInputStream(String mimeType, long length,
				InputStream stream) {
			this.mimeType = mimeType;
			this.length = length;
			this.stream = stream;
		}

		@Override
		public String mimeType() {
			return mimeType;
		}

		@Override
		public long length() {
			return length;
		}

		@Override
		public InputStream in() throws IOException {
			return stream;
		}
	}
}
