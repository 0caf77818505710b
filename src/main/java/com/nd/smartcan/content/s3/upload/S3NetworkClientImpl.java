/*
 * HTTP client built on HttpURLConnection that returns Apache HttpResponse objects. performRequest
 * loops over startHttpConnect. That method may rewrite a plain-http URL through the global URL
 * converter, opens the connection with the request's timeouts and the optional SSL settings,
 * copies headers, sets the method and body, and wraps the status, headers and body stream into a
 * BasicHttpResponse. A 2xx response is returned. Other statuses and I/O failures go to
 * attemptRetryOnException, which asks the request's RetryPolicy to either allow another pass or
 * throw. mPool lends buffers to entityToBytes.
 */
package com.nd.smartcan.content.s3.upload;

import android.os.Build;
import android.util.Log;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkOptions;
import com.nd.android.smartcan.network.NetworkRequest;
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
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.core.restful.ClientResourceUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Network operation manager entity class. management, performance network
 * access.
 * 
 */
public class S3NetworkClientImpl implements NetworkClient {

	private final String TAG = S3NetworkClientImpl.class.getSimpleName();
	/**
	 * Pool shared by every request on this instance. entityToBytes borrows its read buffer from it
	 * and sizes its output stream through it.
	 */
	protected final ByteArrayPool mPool;

	/**
	 * When null, the connection keeps the platform's default hostname verifier. The same holds for
	 * the socket factory below.
	 */
	private final HostnameVerifier mHostnameVerifier;
	private final SSLSocketFactory mSslSocketFactory;

	public S3NetworkClientImpl() {
		this(null, null);
	}

	public S3NetworkClientImpl(SSLSocketFactory sslSocketFactory) {
		this(sslSocketFactory, null);
	}

	public S3NetworkClientImpl(SSLSocketFactory sslSocketFactory,
			HostnameVerifier hostnameVerifier) {
		super();

		mHostnameVerifier = hostnameVerifier;
		mSslSocketFactory = sslSocketFactory;
		mPool = new ByteArrayPool(4096);
	}

	/**
	 * Overridable point where the connection object is created. openConnection calls it and then
	 * applies the timeouts and SSL settings.
	 */
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Keeps retrying the same request and returns only a 2xx response. The loop ends with a
	 * return, or with an exception thrown by attemptRetryOnException, by a non-retryable status
	 * check, or by the bad-URL branch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public HttpResponse performRequest(NetworkRequest request)
			throws PerformException {
		// Tries to connect.
		while (true) {
			// Reset on every pass, so the IOException branch below can tell whether this attempt
			// produced a response.
			BasicHttpResponse httpResponse = null;

			try {

				httpResponse = startHttpConnect(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode < 200 || statusCode > 299) {
					// The log attempt is wrapped in try/catch so that a failure while reading the
					// body for the log cannot replace the status exception built next.
					try {
						Log.e(TAG,
								"statusCode="
										+ statusCode
										+ ", response="
										+ ClientResourceUtils.readFromInputStream(httpResponse));
					} catch (Exception e) {
					}
					NetworkException statusException = new NetworkException(httpResponse);
					// Example: a status that Utils.canRetryForHttpstatus rejects is thrown at
					// once. An accepted one goes through the retry policy and then starts a new
					// pass.
					if (!Utils.canRetryForHttpstatus(statusCode)) {
						throw statusException;
					}
					attemptRetryOnException(request, statusException);
					continue;
				}
				return httpResponse;
			} catch (SocketTimeoutException e) {
				// Catch SocketTimeoutException
				// which extends from InterruptedIOException
				attemptRetryOnException(request, new TimeoutException());
			} catch (ConnectTimeoutException e) {
				// Catch ConnectTimeoutException
				// which extends from InterruptedIOException
				attemptRetryOnException(request, new TimeoutException());
			} catch (MalformedURLException e) {
				// MalformedURLException extends IOException, so it must be caught before the
				// general IOException branch. It becomes an unchecked exception and is never
				// retried.
				throw new RuntimeException("Bad URL " + request.getUrl(), e);
			} catch (IOException e) {
				PerformException networkException;
				// A null response means startHttpConnect failed before any response existed, for
				// example when the connection could not open or the rewriter blocked the URL. It
				// is reported as a NoConnectionException.
				if (httpResponse != null) {
					networkException = new NetworkException(httpResponse, e);
				} else {
					networkException = new NoConnectionException(e);
				}
				attemptRetryOnException(request, networkException);
				continue;
			}
		}
	}

	/**
	 * Method codes: -1 GET-or-POST, 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7
	 * PATCH. Any other code throws. Only POST, PUT, PATCH and the -1 case with a body write a
	 * body.
	 */
	void setConnectionParametersForRequest(HttpURLConnection connection,
			NetworkRequest request) throws IOException {
		TypedOutput output = request.getOutput();

		switch (request.getMethod()) {
		case -1:
			// Deprecated GET-or-POST method: if there is a body the request
			// is sent as POST, otherwise the connection's default method is kept.
			if (output.length() > 0) {
				connection.setRequestMethod("POST");
				addBodyIfExists(connection, output);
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
			throw new IllegalStateException("Unknown method type.");
		}
	}

	private void addBodyIfExists(HttpURLConnection connection,
			TypedOutput output) throws IOException {
		DataOutputStream dos;
		// An empty body writes nothing and leaves output off on the connection.
		if (output.length() > 0) {
			connection.setDoOutput(true);
			// Blanks any Content-Type set earlier, so the request goes out without a usable
			// content type.
			connection.setRequestProperty("Content-Type", "");

			// The long-valued setFixedLengthStreamingMode overload exists only from API 19. Below
			// that the call is skipped and the connection's default body handling applies.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// 一次性全部发送，非分块传输
				connection.setFixedLengthStreamingMode(output.length());
			}

			dos = new DataOutputStream(connection.getOutputStream());
			try {
				output.writeTo(dos);
			} finally {
				// Closing the stream ends the body. It happens in finally so the stream is
				// released even when writeTo fails.
				dos.close();
			}
		}
	}

	private HttpURLConnection openConnection(URL url, NetworkRequest request)
			throws IOException {
		HttpURLConnection connection = createConnection(url);

		// Both values are milliseconds. For HttpURLConnection, 0 means waiting without limit.
		connection.setConnectTimeout(request.getTimeoutMs());
		connection.setReadTimeout(request.getReadTimeoutMs());
		// Caching is turned off so a retried request always goes to the network.
		connection.setUseCaches(false);
		connection.setDoInput(true);

		// use caller-provided custom SslSocketFactory, if any, for HTTPS
		if ("https".equals(url.getProtocol())) {
			// Only applied to https URLs. For plain http these settings are ignored.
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
	 * Minimal TypedInput over an existing stream. in() returns the same stream object every time
	 * rather than opening a new one.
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

	/**
	 * Checks whether the URL uses the plain http protocol.
	 */
	private boolean isHttpProtocol(URL url) {
		// A null URL gives false. An https URL also gives false, so the URL rewriting in
		// startHttpConnect never touches https requests.
		return (url != null && "http".equals(url.getProtocol()));
	}

	/**
	 * Retries only when the request has a policy and Utils.canRetryRequest accepts the exception.
	 * Otherwise the exception is thrown, ending performRequest. If retry returns normally, the
	 * caller's loop runs another attempt. If it throws, that exception propagates instead.
	 */
	private void attemptRetryOnException(NetworkRequest request,
			PerformException exception) throws PerformException {

		RetryPolicy retryPolicy = request.getRetryPolicy();
		if (retryPolicy != null && Utils.canRetryRequest(exception)) {
			try {
				retryPolicy.retry(exception);
				Log.i(TAG,
						"失败重试, requestUrl=[Method:"
								+ request.getMethod() + "]" + request.getUrl());
			} catch (PerformException e) {
				throw e;
			}
		} else {
			throw exception;
		}
	}

	/**
	 * For 4xx and 5xx statuses getInputStream throws IOException, so the body is read from the
	 * error stream. That stream may be null when the server sent no body.
	 */
	private static HttpEntity entityFromConnection(HttpURLConnection connection) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		// getContentLength gives -1 when the server did not state a length.
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		return entity;
	}

	/**
	 * Reads the whole entity into a byte array using pooled buffers. A null content stream becomes
	 * a ServerException. The entity is consumed and the buffer returned to the pool in finally, so
	 * both happen on success and on failure.
	 */
	private byte[] entityToBytes(HttpEntity entity) throws IOException,
			ServerException {
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(
				mPool, (int) entity.getContentLength());
		byte[] buffer = null;
		try {
			InputStream in = entity.getContent();
			if (in == null) {
				throw new ServerException();
			}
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
				// entity in
				// an invalid state.
				Log.v("NetworkClient",
						"Error occured when calling consumingContent");
			}
			mPool.returnBuf(buffer);
			bytes.close();
		}
	}

	/**
	 * Opens the connection for the request and builds the response from it.
	 */
	private BasicHttpResponse startHttpConnect(NetworkRequest request)
			throws IOException {
		String urlString = request.getUrl();

		URL url = new URL(urlString);
		String host = url.getHost();
		int port = url.getPort();
		// Becomes true only when the URL converter replaced the URL. This later adds the extra
		// host headers.
		Boolean rewrite = false;

		// If NetworkOptions.getUrlConverter() is not NULL,we only use the
		// specified IP
		// to connect if request.isOptimizeDns() is not FALSE.
		if (NetworkOptions.getUrlConverter() != null
				&& request.isOptimizeDns() && isHttpProtocol(url)) {
			// Rewriting happens only when a converter is set, the request allows DNS optimization
			// and the URL is plain http. A null result becomes an IOException, which
			// performRequest handles as a retryable NoConnectionException.
			String rewritten = NetworkOptions.getUrlConverter().convertUrl(
					urlString);
			if (rewritten == null) {
				throw new IOException("URL blocked by rewriter: " + urlString);
			}

			url = new URL(rewritten);
			rewrite = true;
		}

		HttpURLConnection connection = openConnection(url, request);

		// Request headers are added first, so the Content-Type and Host settings below replace any
		// caller values for those names.
		for (Header header : request.getHeaders()) {
			connection.addRequestProperty(header.getName(), header.getValue());
		}

		// 不需要json头，默认禁止
		connection.setRequestProperty("Content-Type", "");
		connection.setRequestProperty("Host", port < 0 ? host : host + ":"
				+ port);

		// After a rewrite the connection may point at a different address, so the original host is
		// also sent in these two headers.
		if (rewrite) {
			connection
					.setRequestProperty("FiddlerHost", port < 0 ? host : host
							+ ":" + port);
			connection
					.setRequestProperty("x-online-host", port < 0 ? host : host
							+ ":" + port);
		}

		// Must come after all headers are set, because writing the body opens the output stream
		// and sends the headers.
		setConnectionParametersForRequest(connection, request);

		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);

		// This call sends the request if it has not been sent yet, then waits for the status line.
		int responseCode = connection.getResponseCode();

		// Non-2xx statuses are logged here with the original and final URLs, and then still
		// wrapped into a response, which performRequest checks.
		if (responseCode < 200 || responseCode >= 300) {
			printErrorLog(connection, urlString, responseCode + "");
		}
		if (responseCode == -1) {
			// -1 is returned by getResponseCode() if the response code could
			// not be retrieved.
			// Signal to the caller that something was wrong with the
			// connection.

			throw new IOException(
					"Could not retrieve response code from HttpUrlConnection.");
		}

		// A second getResponseCode call returns the status already read and does not send another
		// request.
		BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion,
				connection.getResponseCode(), connection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);

		response.setEntity(entityFromConnection(connection));
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields()
				.entrySet()) {
			// HttpURLConnection stores the status line under a null key, so skipping it keeps only
			// real headers. Only the first value of a repeated header is copied.
			if (header.getKey() != null) {
				Header h = new BasicHeader(header.getKey(), header.getValue()
						.get(0));
				response.addHeader(h);
			}

		}
		return response;
	}

	/**
	 * Logs the status, the URL before rewriting, and the connection's URL, which differs after a
	 * rewrite or a redirect. Any logging failure is caught and written as a warning, so logging
	 * never affects the request.
	 */
	private void printErrorLog(HttpURLConnection connection,
			String originalUrl, String status) {

		if (connection != null) {
			try {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("status " + status + "\n");
				stringBuffer.append("原始的url是 " + originalUrl + "\n");
				stringBuffer.append("connection.getURL()是 " + connection.getURL() + "\n");
				Logger.e("NetworkClientImpl", stringBuffer.toString());
			} catch (Exception e) {
				Logger.w("NetworkClientImpl", "打印请求日志信息异常，对业务没有影响" + e.getMessage());
			}
		}
	}
}
