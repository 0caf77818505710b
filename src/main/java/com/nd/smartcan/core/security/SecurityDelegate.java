/*
 * Holds one process-wide registry of request hooks and applies them around HTTP calls. The hooks
 * are before-send handlers, keyed send interceptors gated by an on/off status, one final
 * before-send handler, error handlers, application and network interceptor lists, and a
 * MAC-content calculator. Before sending, a caller can run doIntercept, which throws to cancel the
 * request, then handleBeforeSend and finalHandleBeforeSend. After a failure, handleError asks the
 * error handlers, newest first, and returns 1 when one of them wants the request resent. The
 * static helpers decide on retries: only for GET/HEAD methods, only when the request's options
 * allow it, and 301/302 are always retry codes that follow the Location header.
 */
package com.nd.smartcan.core.security;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IMafRetrofitHandler;
import com.nd.smartcan.core.http.IMaintenanceRetrofitHandler;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.restful.AbsExtendedRequestDelegate;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import java.net.HttpURLConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;

/**
 * Singleton reached through getInstance; the private constructor means every caller shares the
 * same handler lists and maps.
 */
public final class SecurityDelegate {
	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully built
	 * instance to other threads.
	 */
	private static volatile SecurityDelegate sInstance = null;
	private static final String TAG = "SecurityDelegate";
	/**
	 * handleBeforeSend holds this list's own lock while iterating, so adds and removes on other
	 * threads wait until a full pass ends.
	 */
	private List<BeforeSendHandler> mBeforeSendHandlers = Collections
			.synchronizedList(new ArrayList<BeforeSendHandler>());
	private volatile ICalculateMACContent mCalculateMACContent;
	private IFinalBeforeSendHandler finalBeforeSendHandler = null;
	/**
	 * Paired with mSendInterceptorMap by key: an interceptor runs only when its key is present
	 * here with true and also present there.
	 */
	private Map<String, Boolean> mSendInterceptorStatusMap = new HashMap<String, Boolean>();
	private Map<String, SendInterceptor> mSendInterceptorMap = new HashMap<String, SendInterceptor>();
	/**
	 * A copy-on-write list lets handleError take a snapshot without locking. Order matters because
	 * handlers are consulted from last added to first.
	 */
	private List<ErrorHandler> mErrorHandlers = new CopyOnWriteArrayList<ErrorHandler>();
	// maintenance_retrofit
	private IMaintenanceRetrofitHandler mMaintenanceRetrofitHandler;
	private IMafRetrofitHandler mMafRetrofitHandler;
	// application Interceptor
	private List<Interceptor> mApplicationInterceptors = new ArrayList<Interceptor>();
	/**
	 * Guarded by synchronizing on the list itself, as are the register and get methods for both
	 * interceptor lists.
	 */
	private List<Interceptor> mNetworkInterceptors = new ArrayList<Interceptor>();

	@Deprecated
	public static final String DEFAULT_BEFORE_SEND_HANDLER_KEY = "DEFAULT_BEFORE_SEND_HANDLER_KEY";

	/**
	 * The default RetryErrorHandler is added first, and handleError walks from the end, so any
	 * handler registered later is asked before it.
	 */
	private SecurityDelegate() {
		// maf_frame 框架默认重试
		addErrorHandler(new RetryErrorHandler());
	}

	/**
	 * Double-checked locking: the inner null check stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static SecurityDelegate getInstance() {
		if (sInstance == null) {
			synchronized (SecurityDelegate.class) {
				if (sInstance == null) {
					sInstance = new SecurityDelegate();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Minimal request view carrying only method, host and URI, so calculateMACContent can hand the
	 * calculator a request without a real one.
	 */
	private static class CalculateRequestDelegate implements IRequestDelegate {
		private int mMethod;
		private String mHost;
		private String mResourceID;

		public CalculateRequestDelegate(int method, String host,
				String resourceID) {
			super();
			mMethod = method;
			mHost = host;
			mResourceID = resourceID;
		}

		@Override
		public String getHost() {
			return mHost;
		}

		@Override
		public int getMethod() {
			return mMethod;
		}

		@Override
		public String getURI() {
			return mResourceID;
		}

		/**
		 * Headers set through this view are discarded; only the returned string from the
		 * calculator matters.
		 */
		@Override
		public void setRequestHead(String key, String value) {

		}

	}

	/**
	 * 增加预处理句柄
	 * 
	 * @param handler
	 *            预处理
	 */
	public void addBeforeSendHandler(BeforeSendHandler handler) {
		if (handler != null) {
			Logger.w(TAG, "addBeforeSendHandler:" + handler.getClass().getName());
			// Duplicates are detected by contains, so adding an equal handler twice keeps only one
			// entry.
			if (!mBeforeSendHandlers.contains(handler)) {
				mBeforeSendHandlers.add(handler);
			}
		}
	}

	/**
	 * 增加异常句柄
	 * 
	 * @param handler
	 *            异常处理
	 */
	public void addErrorHandler(ErrorHandler handler) {
		if (handler != null) {
			Logger.w(TAG, "addErrorHandler:" + handler.getClass().getName());
			if (!mErrorHandlers.contains(handler)) {
				mErrorHandlers.add(handler);
			}
		}
	}

	/**
	 * 计算MAC值的原始串
	 * 
	 * @param method
	 *            请求的方法
	 * @param host
	 *            请求的host
	 * @param resourceID
	 *            请求的URI
	 * @return MAC值的原始串
	 */
	public String calculateMACContent(int method, String host,
			String resourceID, boolean isReserved) {
		// Returns an empty string, never null, when host or URI is missing or when no calculator
		// has been set.
		if (host == null || resourceID == null) {
			return "";
		}
		if (mCalculateMACContent == null) {
			return "";
		}
		CalculateRequestDelegate request = new CalculateRequestDelegate(method,
				host, resourceID);
		return mCalculateMACContent.getMACContent(request, isReserved);
	}

	/**
	 * 删除预处理句柄
	 * 
	 * @param handler
	 *            预处理句柄
	 */
	public void deleteBeforeSendHandler(BeforeSendHandler handler) {
		if (handler != null) {
			Logger.w(TAG, "deleteBeforeSendHandler:" + handler.getClass().getName());
			mBeforeSendHandlers.remove(handler);
		}
	}

	/**
	 * 删除异常处理句柄
	 * 
	 * @param handler
	 *            异常处理句柄
	 */
	public void deleteErrorHandler(ErrorHandler handler) {
		if (handler != null) {
			Logger.w(TAG, "deleteErrorHandler:" + handler.getClass().getName());
			mErrorHandlers.remove(handler);
		}
	}

	/**
	 * 以下为request发送前的拦截方案
	 * 
	 * @throws ResourceException
	 */
	public void doIntercept() throws ResourceException {
		// Locks on this, the same monitor used by the register and unregister methods for send
		// interceptors, so neither map changes during the scan.
		synchronized (this) {
			if (mSendInterceptorStatusMap.isEmpty()
					|| mSendInterceptorMap.isEmpty()) {
				return;
			}
			for (String key : mSendInterceptorStatusMap.keySet()) {
				Boolean status = mSendInterceptorStatusMap.get(key);
				// A key enabled in the status map but with no registered interceptor is skipped,
				// as is a registered interceptor whose status is false or absent.
				if (status.booleanValue() && mSendInterceptorMap.containsKey(key)) {
					SendInterceptor sendInterceptor = mSendInterceptorMap
							.get(key);
					if (sendInterceptor != null) {
						boolean isForbidden = false;
						// An exception thrown by intercept is only logged and counts as not
						// forbidden, so the request goes on.
						try {
							isForbidden = sendInterceptor.intercept();
						} catch (Exception e) {
							LogHandler.w(TAG,
									"handleBeforeSend:" + e.getMessage());
						}
						if (isForbidden) {
							LogHandler.w(
									TAG,
									"sendInterceptor:"
											+ sendInterceptor.getClass()
													.getName()
											+ " intercept the request!");
							// The first interceptor that forbids the request ends the scan. The
							// error carries the cancel status and the interceptor's class name in
							// its description.
							ResourceException re = new ResourceException(
									Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR);
							re.setExtraErrorInfo(new ExtraErrorInfo(
									"CUSTOMIZE_CANCLE_BY_INTERCEPTOR",
									Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR
											.getDescription()
											+ ":"
											+ sendInterceptor.getClass()
													.getName(), "", "", "",
									null));
							throw re;
						}
					}
				}
			}
		}
	}

	public void finalHandleBeforeSend(IExtendedRequestDelegate request)
			throws ResourceException {
		// Reads the field once into a local, so the null check and the call see the same handler
		// even if it is replaced concurrently.
		IFinalBeforeSendHandler handler = this.finalBeforeSendHandler;
		if (handler != null) {
			handler.handle(request);
		}
	}

	public List<Interceptor> getApplicationInterceptor() {
		// Returns null rather than an empty list when nothing is registered. Otherwise it returns
		// a copy taken under the list's lock, which callers can iterate freely.
		if (mApplicationInterceptors == null
				|| mApplicationInterceptors.size() == 0) {
			return null;
		}
		List<Interceptor> result = null;
		synchronized (mApplicationInterceptors) {
			result = new ArrayList<Interceptor>();
			result.addAll(mApplicationInterceptors);
		}
		return result;
	}

	public IMafRetrofitHandler getMafRetrofitHandler() {
		return this.mMafRetrofitHandler;
	}

	public IMaintenanceRetrofitHandler getMaintenanceRetrofitHandler() {
		return this.mMaintenanceRetrofitHandler;
	}

	public List<Interceptor> getNetworkInterceptor() {
		if (mNetworkInterceptors == null || mNetworkInterceptors.size() == 0) {
			return null;
		}
		List<Interceptor> result = null;
		synchronized (mNetworkInterceptors) {
			result = new ArrayList<Interceptor>();
			result.addAll(mNetworkInterceptors);
		}
		return result;
	}

	/**
	 * 处理预备请求
	 * 
	 * @param request
	 *            该请求
	 */
	public void handleBeforeSend(IRequestDelegate request)
			throws ResourceException {
		// Every handler runs while the list's lock is held. An exception from one handler
		// propagates and skips the handlers after it.
		synchronized (mBeforeSendHandlers) {
			for (BeforeSendHandler handler : mBeforeSendHandlers) {
				handler.handle(request);
			}
		}
	}

	/**
	 * 处理请求时遇到的异常
	 * 
	 * @param request
	 *            调用请求对象
	 * @param ex
	 *            抛出的异常
	 * @return 是否能够旁路异常(1 为能够旁路异常，直接重新提交; 0 为需要继续处理该异常
	 */
	public int handleError(IRequestDelegate request, ResourceException ex) {
		// Treats the call as the first attempt by passing isFirst as true.
		return handleError(request, ex, true);
	}

	public void registerApplicationInterceptor(Interceptor interceptor) {
		if (interceptor != null) {
			synchronized (mApplicationInterceptors) {
				mApplicationInterceptors.add(interceptor);
			}
		}
	}

	public synchronized void registerMafRetrofitHandler(
			IMafRetrofitHandler mafRetrofitHandler) {
		this.mMafRetrofitHandler = mafRetrofitHandler;
	}

	public void registerMaintenanceRetrofitHandler(
			IMaintenanceRetrofitHandler maintenanceRetrofitHandler) {
		this.mMaintenanceRetrofitHandler = maintenanceRetrofitHandler;
	}

	public void registerNetworkInterceptor(Interceptor interceptor) {
		if (interceptor != null) {
			synchronized (mNetworkInterceptors) {
				mNetworkInterceptors.add(interceptor);
			}
		}
	}

	public void registerSendInterceptor(String key,
			SendInterceptor sendInterceptor) {
		if (sendInterceptor != null) {
			Logger.w(TAG, "registerSendInterceptor:" + sendInterceptor.getClass().getName());
			synchronized (this) {
				mSendInterceptorMap.put(key, sendInterceptor);
			}
		}
	}

	/**
	 * The status can be set before or after registerSendInterceptor with the same key; doIntercept
	 * only checks both at run time.
	 */
	public void registerSendInterceptorStatus(String key, boolean status) {
		synchronized (this) {
			mSendInterceptorStatusMap.put(key, status);
		}
	}

	public void setCalculateMACContent(
			ICalculateMACContent calculateMACContent) {
		Logger.w(TAG, "deleteErrorHandler:" + (calculateMACContent == null ? "null" : calculateMACContent.getClass().getName()));
		mCalculateMACContent = calculateMACContent;
	}

	/**
	 * 设置最后添加的拦截器
	 */
	public void setFinalBeforeSendHandler(IFinalBeforeSendHandler handler) {
		Logger.i(TAG, "setFinalBeforeSendHandler  " + (handler != null ? handler.getClass().getName() : "\u8bbe\u7f6e\u8fdb\u6765\u7684\u662fnull"));
		this.finalBeforeSendHandler = handler;
	}

	public void unregisterSendInterceptor(String key) {
		synchronized (this) {
			mSendInterceptorMap.remove(key);
		}
	}

	public void unregisterSendInterceptorStatus(String key) {
		synchronized (this) {
			mSendInterceptorStatusMap.remove(key);
		}
	}

	/**
	 * Marks extended requests with isFirst through setRetryCheck, then asks handlers newest first.
	 * It returns 1 at the first handler that returns 1; any other value moves on to the next
	 * handler. It returns 0 when no handler returns 1.
	 */
	public int handleError(IRequestDelegate request, ResourceException ex,
			boolean isFirst) {
		List<ErrorHandler> errorHandlers = this.mErrorHandlers;
		if (errorHandlers != null
				&& errorHandlers.size() > 0) {
			if (request != null && request instanceof AbsExtendedRequestDelegate) {
				((AbsExtendedRequestDelegate) request)
						.setRetryCheck(isFirst);
			}
			// The array snapshot fixes the handler set for this pass, even if handlers are added
			// or removed meanwhile.
			ErrorHandler[] handlers = errorHandlers.toArray(new ErrorHandler[0]);
			for (int index = handlers.length - 1 ; index >= 0; index--) {
				ErrorHandler handler = handlers[index];
				if (handler != null && handler.handle(request, ex) == 1) {
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * 获取重试的次数
	 * 
	 * @param resource
	 *            请求资源
	 */

	public static int get_retry_times(ClientResource resource) {
		// Defaults to 1 when the option is missing or not an Integer, then clamps the value. For
		// example, an option of 25 yields 10 and an option of 0 yields 1.
		int times = 1;
		if (resource != null) {
			Object obj = resource
					.getOptionsByKey("_maf_max_retry_times");
			if (obj != null && obj instanceof Integer) {
				times = (Integer) obj;
			}
		}
		return get_retry_times(times);
	}

	/**
	 * 获取需要重试的错误码
	 * 
	 * @param request
	 *            该请求
	 */

	public static List<Integer> getRetryCode(IRequestDelegate request) {
		// 301 and 302 always lead the list. Integer entries from the request's option are appended
		// and other entries are ignored, so a repeated code only appears twice without changing
		// contains.
		List<Integer> result = new ArrayList<Integer>();
		result.add(HttpURLConnection.HTTP_MOVED_PERM);
		result.add(HttpURLConnection.HTTP_MOVED_TEMP);
		if (request != null && request instanceof AbsExtendedRequestDelegate) {
			Object obj = ((AbsExtendedRequestDelegate) request)
					.getOptionsByKey("_maf_should_retry_code");
			if (obj != null && obj instanceof List) {
				List<?> objResult = (List<?>) obj;
				if (objResult.size() > 0) {
					for (Object object : objResult) {
						if (object instanceof Integer) {
							result.add((Integer) object);
						}
					}
				}
			}

		}
		return result;
	}

	/**
	 * 得到jump 值
	 * 
	 * @param exception
	 *            请求异常
	 */

	public static String getLocalUrl(ResourceException exception) {
		// exception is dereferenced without a check, so it must be non-null. The method returns
		// the first non-empty Location value. For example, headers "" then "a" give "a"; if no
		// value is non-empty, the last header's value is returned.
		String result = null;
		if (exception.getHttpResponse() != null) {
			Header[] headers = exception.getHttpResponse().getHeaders(
					"Location");
			if (headers != null && headers.length > 0) {
				for (Header header : headers) {
					if (header != null) {
						result = header.getValue();
						if (result != null && !result.isEmpty()) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 处理301 302
	 * 
	 * @param request
	 * @param exception
	 */
	public static boolean dealWith30X(IRequestDelegate request,
			ResourceException exception) {
		// Returns false when either argument is null. Otherwise the outcome depends on whether the
		// Location header gives a usable URL.
		boolean result = false;
		if (request != null && exception != null) {
			String localURL = getLocalUrl(exception);
			result = reSetUrl(request, localURL);
		}
		return result;
	}

	/**
	 * 业务是否开启了重试（默认开启）
	 */
	public static boolean isOpenRetry(IRequestDelegate request) {
		// Retry is on unless the request's option holds a Boolean false; a missing or non-Boolean
		// option keeps the default true.
		boolean result = true;
		if (request != null && request instanceof AbsExtendedRequestDelegate) {
			Object obj = ((AbsExtendedRequestDelegate) request)
					.getOptionsByKey("_maf_should_retry");
			if (obj != null && obj instanceof Boolean) {
				boolean objResult = (Boolean) obj;
				result = objResult;
			}
		}
		return result;
	}

	/**
	 * 如果有jump 重新设置jump
	 * 
	 * @param request
	 * @param local
	 */

	public static boolean reSetUrl(IRequestDelegate request, String local) {
		boolean result = false;
		// Only an extended request delegate can have its URL replaced. A true result tells the
		// caller to resend to the new location.
		if (local != null && !local.isEmpty()) {
			if (request != null
					&& request instanceof AbsExtendedRequestDelegate) {
				((AbsExtendedRequestDelegate) request).setUrlAndEncode(local);
				Logger.w(TAG,
						"\u5f53\u524d\u8fd4\u56de\u503c\u83b7\u53d6Location\u503c\uff0c\u91cd\u8bd5 301 302 "
								+ local);
				result = true;
			} else {
				Logger.w(
						TAG,
						"\u5f53\u524d\u8fd4\u56de\u503c\u83b7\u53d6Location\u503c\uff0crequest \u7c7b\u578b\u4e0d\u5bf9\uff0c\u4e0d\u518d\u91cd\u8bd5");
			}
		} else {
			Logger.w(
					TAG,
					"\u5f53\u524d\u8fd4\u56de\u503c\u4e2d\u6ca1\u6709\u83b7\u53d6e.getHttpResponse().getHeaders(\"Location\")\u7684\u503c\uff0c\u4e0d\u5728\u91cd\u8bd5");
		}
		return result;
	}

	/**
	 * 是否需要重试
	 * 
	 * @param request
	 * @param exception
	 */

	public static boolean isShouldRetry(IRequestDelegate request,
			ResourceException exception) {
		boolean result = false;
		if (request != null && exception != null) {
			// Without a status there is no code to compare, so no retry happens.
			if (exception.getStatus() == null) {
				Logger.w(TAG, "\u83b7\u53d6\u4e0d\u5230\u9519\u8bef\u7801\uff0c\u4e0d\u505a\u91cd\u8bd5");
				return result;
			}
			int statusCode = exception.getStatus().getCode();
			String local = getLocalUrl(exception);
			result = isShouldRetryByCode(request, statusCode, local);
		} else {
			Logger.w(TAG, "\u5f53\u524d\u91cd\u8bd5\u4f20\u5165\u7684\u53c2\u6570\u4e3a\u7a7a\uff0c\u9ed8\u8ba4\u4e0d\u518d\u91cd\u8bd5");
		}

		return result;
	}

	/**
	 * 根据错误码判断是否需要重试，只有 GET 与 HEAD 请求会重试
	 */
	public static boolean isShouldRetryByCode(IRequestDelegate request,
			int statusCode, String local) {
		boolean result = false;
		// A negative status code falls to the else branch and gives false.
		if (request != null && statusCode >= 0) {
			// 0: GET, 4: HEAD
			if (request.getMethod() != 0 && request.getMethod() != 4) {
				Logger.w(TAG,
						"\u5f53\u524d\u4e0d\u662fGET\u548cHEAD\u65b9\u6cd5\u4e0d\u518d\u91cd\u8bd5");
				return result;
			}
			boolean should = isOpenRetry(request);
			List<Integer> retryCode = getRetryCode(request);
			if (!should) {
				Logger.w(TAG,
						"\u4e1a\u52a1\u5728option\u4e2dCRConstant._MAF_SHOULD_RETRY\u4f20\u5165\u7684\u5f00\u5173\uff0c\u4e0d\u8fdb\u884c\u91cd\u8bd5");
				return result;
			}
		
			// Example: a GET with 503 in its option list returns true. A 302 without a Location
			// value returns false, because reSetUrl refuses to retry.
			if (retryCode.contains(statusCode)) {
				if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					result = reSetUrl(request, local);
				} else {
					Logger.w(TAG,
							"\u4e1a\u52a1\u81ea\u5b9a\u4e49\u4f20\u5165\u9519\u8bef\u7801\u8981\uff0c\u91cd\u8bd5 " + statusCode);
					result = true;
				}
			} else {
				result = false;
			}
		} else {
			Logger.w(TAG, "\u5f53\u524d\u91cd\u8bd5\u4f20\u5165\u7684\u53c2\u6570\u4e3a\u7a7a\uff0c\u9ed8\u8ba4\u4e0d\u518d\u91cd\u8bd5");
		}
		return result;
	}

	/**
	 * 获取 get 与HEAD请求时重试次数，限制在 1 到 10 之间
	 * 
	 * @param times
	 */

	public static int get_retry_times(int times) {

		// Clamps into 1..10: 0 becomes 1, 5 stays 5, 11 becomes 10.
		if (times <= 1 || times > 10) {
			if (times > 10) {
				times = 10;
			} else {
				times = 1;
			}
		}
		return times;
	}

}
