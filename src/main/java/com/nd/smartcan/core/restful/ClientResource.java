/*
 * Builds and sends one HTTP request to a URI template whose ${name} placeholders are filled at
 * send time, first from this instance's bindings and then from bindings shared by every instance.
 * Callers add headers, cookies, body fields and options, then call a verb method. Body verbs build
 * the request body with setOutput first; every verb then goes through handleRequestString and
 * handleRequest, which put together an interceptor list for MafRealCall to run. The list starts
 * with a base interceptor that sets the final URL and method, then any application interceptors,
 * then a default interceptor that adds cookies, trace headers, option headers and timeouts and
 * runs the before-send hooks. The default user agent, the app name and the global bindings are
 * static, so they are shared by every instance.
 */
package com.nd.smartcan.core.restful;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.smartcan.network.HttpExtendInfo;
import com.nd.android.smartcan.network.NetworkClientManager;
import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IApfInterceptor;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.http.MafRealCall;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * ClientResource类，提供基本的Get POST PUT DELETE 方法. URL 通过Map
 * 绑定方式进行处理。绑定参数通过${PARAM}的方式来处理。
 */
public class ClientResource{
	
	private static final String TAG = "ClientResource";
	/**
	 * Compared with resultClass.getName() so that a String result class gets the raw response body
	 * back without any conversion.
	 */
	private static final String STRING_TYPE = "java.lang.String";
	private static final String EMPTY_STRING = "";
	/**
	 * Timeouts are in milliseconds: 10 000 for connect and 60 000 for read. The constructor
	 * applies them, and the options "_maf_connection_timeout" and "_maf_read_timeout" can override
	 * them for each request.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 10;
	private static final int READ_TIMEOUT = 1000 * 60;
	/**
	 * Message of the IllegalArgumentException that setOutput throws when building the body fails
	 * with a reflection exception.
	 */
	private static final String CHANGE_TYPE_ERROR = "object 对象转型失败！";
	
	//URI "${}";
	private String mResourceURI;
	/**
	 * Per-instance placeholder values. A ConcurrentHashMap rejects null keys and values, so
	 * bindArgument drops them. getURIBindMap applies these before sBindMaps, so an instance value
	 * wins over a global value with the same key.
	 */
	private Map<String, Object> mBindMaps = new ConcurrentHashMap<String, Object>(1);
	/**
	 * Process-wide placeholder values seen by every instance, including ones already built,
	 * because URLs are resolved only when a request is sent.
	 */
	private static ConcurrentHashMap<String, Object> sBindMaps = new ConcurrentHashMap<String, Object>(1);
	
	/**
	 * Body format passed to genTypedOutput together with all of the body sources below. JSON is
	 * the default.
	 */
	private ParamsType mParamsType = ParamsType.JSON;
	private String mParamsString;
	private Object mParamsObj;
	private Map<String, String> mParamsMap;
	private Map<String, File> mUploadFileMap;
	/**
	 * Per-request options merged in by setOptions. The interceptors read its "_maf_*" and trace
	 * keys when the request is sent. It stays null until options are set for the first time.
	 */
	private Map<String, Object> mOptions;
	
	// 默认为null
	private static String mDefaultUserAgent;
	
	/**
	 * Client chosen once by the constructor from the service name. Every send on this instance
	 * uses it.
	 */
	private NetworkClientOkImpl mNetworkClient;
	/**
	 * Each setter for headers, timeouts and retries writes straight into this object. The same
	 * object is handed to the interceptor chain, so settings made before a verb call take effect
	 * for that call.
	 */
	private final NetworkRequest mNetworkRequest;
	
	/**
	 * Created on first use and only ever appended to. It is joined into a single Cookie header
	 * each time a request is sent.
	 */
	private List<NameValuePair> mCookies;
	
	// use before send 是否被调用
	private boolean mIsUseBeforeSend = true;
	
	/**
	 * Static app name that getPinpointProxyApp reads the first time it is called.
	 */
	private static String mAppName;

    /**
     * 默认重试次数
     */
	public static final int DEFAULT_MAX_NUM_RETRIES = 0;
	
	/**
	 * Trace 相关字段
	 */
	private String mTraceId;
	private String mSpanId;
	/**
	 * Sampling flag stored as 1 or 0. getSampled reports true only for 1.
	 */
	private int mSampled = 1;
	/**
	 * These three values are cached per instance on first use, so repeated sends from one instance
	 * reuse the same trace values.
	 */
	private String mPinpointTraceID;
	private String mPinpointSpanID;
	private String mPinpointProxyApp;

	/**
	 * Interceptor处理 相关属性
	 */
	 /** 应用级拦截器 **/
	private List<Interceptor> interceptors = new ArrayList<>();
	/** 网络层拦截器 */
	private List<Interceptor> mNetworkInterceptors = new ArrayList<>();

	/**
	 * 最大重试次数为1
	 */
	public static final int MAX_RETRY_TIME = 1;
	
	/**
	 * Uses the default network client with no extended info and no extra headers.
	 */
	public ClientResource(String resourceUri) {
		this(resourceUri, null, null);
	}

	/**
	 * The appName argument is not used. This behaves exactly like the single-argument constructor.
	 */
	@Deprecated
	public ClientResource(String resourceUri, String appName) {
		this(resourceUri);
	}
	
	/**
	 * Service-based constructor with no extra headers.
	 */
	public ClientResource(String resourceUri, String serviceName, String extraInfoJson) {
		this(resourceUri, serviceName, extraInfoJson, null);
	}
	
	public ClientResource(final String resourceUri, final String serviceName, final String extraInfoJson,
			final List<Header> headerList) {
		
		// A null or whitespace-only service name selects the default client through
		// getNetworkClient(null). Otherwise the client is looked up with an HttpExtendInfo built
		// from the service name and the extra JSON.
		if(null == serviceName || 0 == serviceName.trim().length()) {
			// 原有的调用方式
			mNetworkClient = NetworkClientManager.instance().getNetworkClient(null);
		} else {
			HttpExtendInfo httpExtendInfo = new HttpExtendInfo(serviceName, extraInfoJson);
			mNetworkClient = NetworkClientManager.instance().getNetworkClient(httpExtendInfo);
		}
		
		// The request starts with the raw template, placeholders included. The base interceptor
		// replaces this URL with the resolved one on every send.
		mResourceURI = resourceUri;
		
		// new network request
		mNetworkRequest = NetworkRequest.url(mResourceURI);
		// Defaults go through the same setters that callers use. A retry count of 0 means the
		// request is not retried.
		setConnectionTimeout(CONNECTION_TIMEOUT);
		setReadTimeout(READ_TIMEOUT);
		setRetryAttempts(DEFAULT_MAX_NUM_RETRIES);
		// 默认增加 Accept-Language 和 accept
		addHeader("Accept-Language", ClientResourceUtils.getAppMafAcceptLanguage());
		// Every request asks for JSON by default. A caller header with the same name is added on
		// top of it.
		addHeader("Accept", "application/json");
		// Only instances created after setDefaultUserAgent get this header. Earlier instances keep
		// whatever they had.
		if (!TextUtils.isEmpty(mDefaultUserAgent)) {
			addHeader("User-Agent", mDefaultUserAgent);
		}
		
		// 外部传入的 trace 相关 header
		if(headerList != null && !headerList.isEmpty()) {
			// External headers are added after the defaults. The list form of addHeader does not
			// filter out empty names or values.
			Log.i(TAG, "构造 ClientResource 时 trace 相关信息由外部传入");
			addHeader(headerList);
		}
	}

    /**
     * 获取NetworkRequest
     * @return NetworkRequest
     */
    NetworkRequest getmNetworkRequest() {
		// Package-level access to the request being configured.
		return mNetworkRequest;
	}

    /**
     * Runs first in the chain. It resolves the URL only at send time, so bindings made after
     * construction still apply. When the delegate is an AbsExtendedRequestDelegate, the resolved
     * URL goes through setUrlAndEncode and the delegate's whole URL is used. Otherwise getURI is
     * used as it is. The method code is then set and the chain continues.
     */
    private Interceptor getBaseInterceptor(final int httpType) {
        Interceptor interceptor = new IApfInterceptor() {
            @Override
            public int getFlag() {
                return 1;
            }

            @Override
            public HttpResponse intercept(Chain chain) throws ResourceException {
                NetworkRequest networkRequest = chain.getNetworkRequest();
				// The security hook runs before the URL is rewritten, once per pass through this
				// interceptor.
				SecurityDelegate.getInstance().doIntercept();
				if(chain.getExtendedRequestDelegate() instanceof AbsExtendedRequestDelegate){
					AbsExtendedRequestDelegate requestDelegate = (AbsExtendedRequestDelegate) chain.getExtendedRequestDelegate();
					requestDelegate.setUrlAndEncode(getURI());
					//设置Url
					networkRequest.resetUrl(requestDelegate.getWholeUrl());

				}else {
					networkRequest.resetUrl(getURI());
				}
                // The method code comes from the verb method: 0 GET, 1 POST, 2 PUT, 3 DELETE, 7
                // PATCH.
                networkRequest.method(httpType);
                return chain.proceed(networkRequest);
            }
        };
        return interceptor;
	}




    /**
     * 获取cleanAuth
     * @param options
     * @return
     */
	private boolean isCleanAuth(Map<String, Object> options){
        // Reads "_maf_no_authorization" and compares its toString() with "true", ignoring case.
        // Boolean.TRUE and "TRUE" both count. A null map, a missing key or any other value gives
        // false.
        if(options != null){
        Object cleanAuthStr = options.get("_maf_no_authorization");
            if(cleanAuthStr != null){
                return "true".equalsIgnoreCase(cleanAuthStr.toString());
            }
        }
        return false;

    }


	/**
	 * The flags and options are captured when handleRequest builds the chain. The steps run in
	 * this order: trace headers, Cookie header, option headers, X-SDP-FP, connection options, DNS
	 * flag, Authorization removal, then the before-send hooks, then the rest of the chain.
	 */
	private Interceptor getDefaultInterceptor(final int httpType,final boolean cleanAuth,final boolean useBeforeSend ,final Map<String, Object> options) {
		Interceptor defaultInterceptor = new IApfInterceptor() {
			@Override
			public int getFlag() {
				return 1;
			}
			@Override
			public HttpResponse intercept(Chain chain) throws ResourceException {
				NetworkRequest networkRequest	= chain.getNetworkRequest();

				IExtendedRequestDelegate delegate = chain.getExtendedRequestDelegate();
				// Trace headers are handled before the user headers, so handleUserHeader and
				// addBizHeader treat any trace header already present as existing.
				handlePinpointTraceInfo(options);
				// cookie
				String sCookies = ClientResourceUtils.turnCookieListToString(mCookies);
				if (!ClientResourceUtils.isEmptyString(sCookies)) {
					networkRequest.addHeader("Cookie", sCookies);
				}
				// 用户传入参数，处理Header
				handleUserHeader(options);
				//填充imei或表示符
				String sdpFp = Tools.getPhoneIMEIorESN(Tools.getContext());
				if(sdpFp==null){
					Logger.d("ClientResource", "sdpFp is null");
					sdpFp="";
				}
				addHeader("X-SDP-FP",sdpFp);
				// 设置参数
				setConnectionOptions(options);
				// Takes the DNS flag from the overridable isOptimizeDns hook, which returns true
				// here.
				networkRequest.optimizeDns(isOptimizeDns());
				// Authorization is removed after all of the header steps above, so none of them
				// brings it back before the hooks run.
				if (cleanAuth) {
					networkRequest.removeHeader("Authorization");
				}
				// 调用beforesend
				if (useBeforeSend) {
					// Runs only when before-send is enabled for this call. The final hook on the
					// next line always runs.
					SecurityDelegate.getInstance().handleBeforeSend(delegate);
				}
				// 对外部beforeSend的配置消费
				SecurityDelegate.getInstance().finalHandleBeforeSend(delegate);
				return chain.proceed(networkRequest);
			}
		};
		return defaultInterceptor;
	}
    /**
     * 处理Pinpoint Trace信息
     */
    private void handlePinpointTraceInfo(final Map<String, Object> options){
        // Each flag turns false once its header is found among the existing headers or is supplied
        // through options. The loop stops early once all three are found.
        boolean needUpdateTid = true;
        boolean needUpdateSpanId = true;
        boolean needUpdateParid = true;

        for(Header header : getHeader()){
            if(TextUtils.equals(header.getName(),"Pinpoint-TraceID")){
                needUpdateTid=false;
            }
            if(TextUtils.equals(header.getName(),"Pinpoint-SpanID")){
                needUpdateSpanId=false;
            }
            if(TextUtils.equals(header.getName(),"Pinpoint-ProxyApp")){
                needUpdateParid = false;
            }

            if(!needUpdateParid && !needUpdateSpanId && !needUpdateTid){
                // 直接跳出循环
                break;
            }
        }

        // An option value is added whether or not the header already exists. Uri.encode leaves
        // tab, space and printable ASCII as they are and percent-encodes anything else in UTF-8,
        // so "é" is sent as "%C3%A9".
        if(options!=null){
            Object tid = options.get("Pinpoint-TraceID");
            if(tid!=null){
                addHeader("Pinpoint-TraceID",Uri.encode(String.valueOf(tid),
                        "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                needUpdateTid=false;
            }

            Object spanId = options.get("Pinpoint-SpanID");
            if(spanId!=null){
                addHeader("Pinpoint-SpanID",Uri.encode(String.valueOf(spanId),
                        "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                needUpdateSpanId=false;
            }

            Object proxyApp = options.get("Pinpoint-ProxyApp");
            if(proxyApp!=null){
                addHeader("Pinpoint-ProxyApp",Uri.encode(String.valueOf(proxyApp),
                        "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                needUpdateParid=false;
            }
        }

        // A header that is neither present nor given in options gets a generated value. The value
        // is cached per instance by the getter, so every send from this resource reuses it.
        if(needUpdateTid){
            addHeader("Pinpoint-TraceID",Uri.encode(getPinpointTraceID(),
                    "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }
        if(needUpdateSpanId){
            addHeader("Pinpoint-SpanID",Uri.encode(getPinpointSpanID(),
                    "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }
        if(needUpdateParid){
            addHeader("Pinpoint-ProxyApp",Uri.encode(getPinpointProxyApp(),
                    "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }
    }

    /**
     * 添加业务header，已存在的header不覆盖
     *
     * @param values
     */
    private void addBizHeader(Map<String, ?> values) {
        // Removes every key that already exists as a request header from the map it is passed, so
        // existing headers are never added twice. For example, with a header X-A already set, the
        // map {X-A:1, X-B:2} ends up adding only X-B.
        List<Header> hds = getHeader();

        // 跳过已存在的header
        for (Header h : hds) {
            String key = h.getName();
            if(values.containsKey(key)){
                values.remove(key);
            }
        }

        Iterator<?> itr = values.entrySet().iterator();
        while (itr.hasNext()) {
            @SuppressWarnings("rawtypes")
			Map.Entry entry   = (Map.Entry) itr.next();
            Object keyObj = entry.getKey();
            Object value  = entry.getValue();

            // Entries whose value is not a String are logged and skipped.
            if (null != value && value instanceof String) {
                // 保持header格式正确性
                if(!ClientResourceUtils.isRfcDefinedHeadField((String) keyObj)){
                    addHeader(Uri.encode((String)keyObj,
                            "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"),
                            Uri.encode((String)value,
                            "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                }

            } else {
                Log.i(TAG, "key or value is not String");
            }
        }
    }

    /**
     * Each option is read with toString() and Integer.valueOf. For example, 5000 or "5000" works,
     * but 5000.0 becomes "5000.0" and fails. A NumberFormatException is logged and the earlier
     * value stays. The timeout setters also ignore values of 0 or less. The retry count is passed
     * through without a range check.
     */
    private void setConnectionOptions(final Map<String, Object> options) {
        // 需要设置的参数如下:
        // 1.网络连接timeout
        // 2.网络读取超时
        // 3.重试次数 (这里默认传入0 即不重试。注意NetworkRequest的定义)
        String connectionTimeOut;
        String readTimeout;
        String retryTimes;
        if (options != null) {

            Object connectionTimeOutObj = options.get("_maf_connection_timeout");
            if (connectionTimeOutObj != null) {
			    connectionTimeOut = connectionTimeOutObj.toString();
			    try{
			        setConnectionTimeout(Integer.valueOf(connectionTimeOut));
                } catch(NumberFormatException e){
                    Logger.w(TAG, "设置连接超时异常：" + e.getMessage());
                }
            }

			Object readTimeoutObj = options.get("_maf_read_timeout");
			if (readTimeoutObj != null) {
                readTimeout = readTimeoutObj.toString();
                try{
                    setReadTimeout(Integer.valueOf(readTimeout));
                } catch(NumberFormatException e){
				    Logger.w(TAG, "设置读取超时异常：" + e.getMessage());
                }
			}

			Object retryObj = options.get("_maf_default_max_num_retries");
            if(retryObj != null) {
                retryTimes = retryObj.toString();
				try {
					setRetryAttempts(Integer.valueOf(retryTimes));
				} catch (NumberFormatException e) {
                    Logger.w(TAG, "设置重试次数异常：" + e.getMessage());
                }
            }
		}

	}

	/**
	 * 主动设置useBeforeSend
	 * @param useBeforeSend -是否调用BeforeSend
	 */
	public void setUseBeforeSend(boolean useBeforeSend) {
		// Affects only later calls through handleRequest(int), which every public verb method
		// uses.
		this.mIsUseBeforeSend = useBeforeSend;
	}

	/**
	 * 是否使用useBerforeSend
	 * @return -
	 */
	public boolean isUseBeforeSend() {
		return mIsUseBeforeSend;
	}

	/**
	 * Overridable hook that the default interceptor reads on each send.
	 */
	protected boolean isOptimizeDns() {
		return true;
	}

	/**
	 * 将cookie添加到cookie列表，请求时拼入Header
	 * 
	 * @param cookieName 如 sessionid
	 * @param cookieValue cookieName的 cookie 值
	 */
	public final void setCookie(final String cookieName, final String cookieValue) {
        // Ignored unless both the name and the value pass isEmptyString. A valid pair is wrapped
        // in a one-element list and appended.
        if(!ClientResourceUtils.isEmptyString(cookieName)){
            if(!ClientResourceUtils.isEmptyString(cookieValue)){
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(1);
                nameValuePairList.add(new NameValuePair(cookieName, cookieValue));
                setCookie(nameValuePairList);
            }
        }
	}

	/**
	 * 设置cookie列表
	 * @param nameValuePairList - 参数列表
	 */
	public final void setCookie(final List<NameValuePair> nameValuePairList) {
        // Appends to the cookie list without removing duplicates. A null or empty list is ignored.
        if(nameValuePairList !=null && !nameValuePairList.isEmpty()){
            if (mCookies == null) {
                mCookies = new ArrayList<NameValuePair>();
            }
            mCookies.addAll(nameValuePairList);
        }
	}

    /**
     * 请改用 addHeader
     * @param headName  Header Name
     * @param headValue Header Value
     */
	@Deprecated
	public final void setCustomRequestHead(final String headName, final String headValue) {
	    addHeader(headName, headValue);
    }

    /**
     * 请改用 addHeader
     * @param nameValuePairList - 参数列表
     */
    @Deprecated
	public final void setCustomRequestHead(final List<NameValuePair> nameValuePairList) {
		// Converts each pair into a BasicHeader. A null list throws a NullPointerException from
		// the loop.
		List<Header> headList = new ArrayList<Header>();
		for(NameValuePair nameValuePair : nameValuePairList) {
			headList.add(new BasicHeader(nameValuePair.getName(), nameValuePair.getValue()));
		}
		addHeader(headList);
	}

    /**
     * 请改用 addHeader
     */
	@Deprecated
	public final void setCustomRequestHeads(final List<Header> headList) {
		addHeader(headList);
	}

    /**
     * 添加Header，key 或 value 为空时忽略
     *
     * @param key   参数Key
     * @param value 参数值
     */
	public final void addHeader(final String key, final String value) {
		// Empty names or values, as judged by ClientResourceUtils.isEmptyString, are silently
		// dropped.
		if(ClientResourceUtils.isEmptyString(key) || ClientResourceUtils.isEmptyString(value)){
			return;
		}
		mNetworkRequest.addHeader(key, value);
	}

    /**
     * 添加Header列表
     *
     * @param headList   参数列表
     */
    public final void addHeader(final List<Header> headList) {
        // Passes the list straight to the request without any filtering.
        mNetworkRequest.addHeaders(headList);
    }

	public final void setRetryAttempts(final int retryAttempts) {
		// Writes directly into the request's retry policy. The options key
		// "_maf_default_max_num_retries" can override it at send time.
		mNetworkRequest.getRetryPolicy().setMaxNumRetries(retryAttempts);
	}

	public final void setRetryDelay(final int retryDelay) {
		mNetworkRequest.getRetryPolicy().setRetryWaitTime(retryDelay);
	}

	public final void setConnectionTimeout(final int connectionTimeout) {
		// A value of 0 or less is ignored. For example, setConnectionTimeout(0) leaves the 10 000
		// ms default in place.
		if(connectionTimeout <= 0) {
			return;
		}
		mNetworkRequest.timeoutMs(connectionTimeout);
	}
	
	public final void setReadTimeout(final int readTimeout) {
		// Same rule as the connect timeout: only positive values replace the current read timeout.
		if(readTimeout <= 0) {
			return;
		}
		mNetworkRequest.readTimeoutMs(readTimeout);
	}

    public final String getURI() {
        // Removes any placeholder that is still unbound after substitution, using a non-greedy
        // match. For example, "a/${x}/${y}" with only x=1 bound becomes "a/1/".
        return getURIBindMap().replaceAll("\\$\\{(.*?)\\}", EMPTY_STRING);
    }
    public final String getURIBindMap() {
        // Instance bindings are applied first, then global ones, each through toString(). For
        // example, "/u/${id}" with instance id=7 and global id=9 gives "/u/7", because the
        // placeholder is already gone when the global pass runs.
        String uri = mResourceURI;
        if (mBindMaps.size() > 0) {
            Iterator<String> keyIt = mBindMaps.keySet().iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                uri = uri.replace("${" + key + "}", getMapValues(mBindMaps, key));
            }
        }
        if (sBindMaps.size() > 0) {
            Iterator<String> keyIt = sBindMaps.keySet().iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                uri = uri.replace("${" + key + "}", getMapValues(sBindMaps, key));
            }
        }
        return uri;
    }
    private String getMapValues(Map<String, ?> map, String key) {
        Object obj = map.get(key);
        // A key with no value gives an empty string.
        return (obj == null) ? "" : obj.toString();
    }
    
	/**
	 * Removes only this instance's bindings. Global bindings with the same keys remain and will
	 * fill the placeholder instead.
	 */
	public final void delBindArgument(final Map<String, Object> maps) {
		if ( maps == null || maps.isEmpty()) {
			return;
		}
		Iterator<String> keyIt = maps.keySet().iterator();
		while (keyIt.hasNext()) {
			mBindMaps.remove(keyIt.next());
		}
	}

    public final void delBindArgument(final String key) {
        if(ClientResourceUtils.isEmptyString(key)){
            return;
        }
        mBindMaps.remove(key);
    }

	/**
	 * Removal from the shared map affects every instance from its next send onward.
	 */
	public static void delbindGlobalArgument(final Map<String, Object> maps) {
		if (maps == null || maps.isEmpty()) {
			return;
		}
		Iterator<String> keyIt = maps.keySet().iterator();
		while (keyIt.hasNext()) {
			sBindMaps.remove(keyIt.next());
		}
	}

	public static void delbindGlobalArgument(final String key) {
        if (ClientResourceUtils.isEmptyString(key)) {
            return;
        }
        sBindMaps.remove(key);
    }

	/**
	 * Goes through the single-key form, so entries with empty keys or null values are skipped one
	 * by one instead of failing.
	 */
	public final void bindArgument(final Map<String, Object> maps) {
		if(maps == null || maps.isEmpty()) {
			return;
		}
		Iterator<String> keyIt = maps.keySet().iterator();
		while (keyIt.hasNext()) {
			String key = keyIt.next();
			bindArgument(key, maps.get(key));
		}
	}

    public final void bindArgument(final String key,final Object value){
        // Empty keys and null values are dropped, because the underlying ConcurrentHashMap cannot
        // hold a null.
        if(ClientResourceUtils.isEmptyString(key) || value == null){
            return;
        }
        if(value == null){
            Logger.w(TAG,"ConcurrentHashMap 的 key,value 都不能为空！");
            return;
        }
		mBindMaps.put(key,value);
    }

	public static void bindGlobalArgument(final Map<String, Object> maps) {
		if(maps == null || maps.isEmpty()) {
			return;
		}
		// putAll goes straight into a ConcurrentHashMap, so a null key or value in the map makes
		// it throw a NullPointerException.
		sBindMaps.putAll(maps);
	}
	
	/**
	 * The same rules as the instance form apply, but the binding is visible to all instances.
	 */
	public static void bindGlobalArgument(final String key, final Object value) {
        if(ClientResourceUtils.isEmptyString(key)){
            return;
        }
        if(value == null){
            return;
        }
        sBindMaps.put(key, value);
    }
    /**
     * 添加 key-value 参数，key 或 value 为空时忽略
     * @param name   参数Key
     * @param value 参数值
     * @return -
     */
	public final ClientResource addField(final String name, final String value) {
		// The map is created even when the pair is skipped because the name or value is null. A
		// repeated name replaces the earlier value.
		if(mParamsMap == null) {
			mParamsMap = new HashMap<String, String>();
		}
		if(name != null && value != null){
			mParamsMap.put(name, value);
		}
		return this;
	}

	public final ClientResource addField(final Map<String, String> maps){
		if(mParamsMap == null){
			mParamsMap = new HashMap<String, String>();
		}
		// Later values replace earlier ones that have the same name. A null map throws a
		// NullPointerException from putAll.
		mParamsMap.putAll(maps);
		return this;
	}

	public final ClientResource addField(final String jsonStr) {
		// Replaces any earlier string body. The deprecated post, put and patch overloads that take
		// a String go through here.
		mParamsString = jsonStr;
		return this;
	}

	public final ClientResource addField(final Object obj) {
		// Replaces any earlier object body. Which of the stored sources ends up in the request is
		// decided by genTypedOutput.
		mParamsObj = obj;
		return this;
	}

	/**
	 * 新建 fileMap
	 * <br/>使用方法 addField("xxx", new File())
	 * <br/>可以指定多个  name 的 file ，相当于依次调用多次该方法
	 * @param name    参数Key
	 * @param uploadFile 文件
	 * @return -
	 */
    public final ClientResource addField(final String name, final File uploadFile) {
        // Each name keeps only its last file, because the map is a HashMap.
        if(mUploadFileMap == null) {
            mUploadFileMap = new HashMap<String, File>();
        }
        mUploadFileMap.put(name, uploadFile);
        return this;
    }

    /**
     * 设置参数类型参数
     * @param paramsType 当前设置的请求的参数类型
     * @return this
     */
	public final ClientResource setParamsType(final ParamsType paramsType) {
		// Selects how genTypedOutput turns the stored fields into a body.
		this.mParamsType = paramsType;
		return this;
	}

    /**
     * 设置输出参数　根据当前参数类型生成请求体。
     */
    public void setOutput(final String method) throws ResourceException{
        // Builds the body from the parameter type and all five body sources as they are at this
        // moment, so fields must be added before the verb call. Any of the three reflection
        // failures is logged with the caller's label and rethrown as an IllegalArgumentException,
        // not a ResourceException.
        Throwable t = null;
        TypedOutput output = null;
        try{
            output = ClientResourceUtils.genTypedOutput(mParamsType, mParamsString, mParamsObj, mParamsMap, mUploadFileMap);
        }catch (NoSuchMethodException nse){
            Logger.w(TAG,method + " NoSuchMethodException" + nse.getMessage());
            t=nse;
        } catch (IllegalAccessException e) {
            Logger.w(TAG,method + " IllegalAccessException" + e.getMessage());
            t = e;
        } catch (InvocationTargetException e) {
            Logger.w(TAG,method + " InvocationTargetException" + e.getMessage());
            t=e;
        }

        if (t != null) {
            throw new IllegalArgumentException(CHANGE_TYPE_ERROR);
        }

        mNetworkRequest.output(output);

    }

    /**
     * 使用当前 useBeforeSend 设置发起请求
     */
    public final HttpResponse handleRequest(final int httpType) throws ResourceException {

        // On the main thread this only logs an error with a stack trace. The request is still
        // sent.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            Logger.e(TAG, "禁止在UI线程进行网络请求"+Log.getStackTraceString(new Throwable()));
        }
        return handleRequest(httpType, mIsUseBeforeSend);
    }

	/**
	 * Overridable step that hands a prepared request to the client's performRequest.
	 */
	protected HttpResponse performRequest(final NetworkClientOkImpl client,final NetworkRequest networkRequest) throws PerformException {
		Logger.i(TAG, "start performRequest");
		return client.performRequest(networkRequest);
	}
	
    /**
     * @param methodType 请求方式：0 GET, 1 POST, 2 PUT, 3 DELETE, 7 PATCH
     */
    protected final String handleRequestString(final int methodType) throws ResourceException {
        // Times the whole request and logs the elapsed milliseconds for success or
        // ResourceException. Other exceptions pass up without that log. The response body is read
        // into a String.
        String resp = null;
        getURI();
        long startTime = System.currentTimeMillis();
        try {
			resp = ClientResourceUtils.readFromInputStream(handleRequest(methodType));
			Log.i(TAG, "handleRequest end, time=" + (System.currentTimeMillis() - startTime) + "ms");
		} catch (ResourceException e) {
			Log.w(TAG, "handleRequest end, time=" + (System.currentTimeMillis() - startTime) + "ms");
			throw e;
		}
		return resp;
    }

    /**
     * 请求处理类
     * @param methodType 当前请求的方式
     * @param isUseBeforeSend 是否使用　before send
     * @return 返回数据处理的结果
     * @throws ResourceException 异常
     */
	protected final HttpResponse handleRequest(final int methodType, final boolean isUseBeforeSend) throws ResourceException {
		// Rebuilds the interceptor chain on every call. The order matters: the base interceptor
		// goes first so that everything after it sees the final URL and method, application
		// interceptors come next, and the default interceptor comes last.
		HttpResponse httpResponse ;

		//全局拦截器服务　以及默认拦截器服务
		boolean cleanAuth = isCleanAuth(mOptions);
		RequestDelegateImpl requestDelegate = new RequestDelegateImpl(this, methodType,cleanAuth);
		//处理请求URL及请求方法
		Interceptor interceptor =  getBaseInterceptor(methodType);
		//添加基础拦截器 必须在第一位
		interceptors.clear();
		// The application list was cleared just before this line, so repeated sends from one
		// instance do not pile up copies of these interceptors.
		interceptors.add(interceptor);
		List<Interceptor>  applicationInterceptors = SecurityDelegate.getInstance().getApplicationInterceptor();
		if(applicationInterceptors!=null && applicationInterceptors.size()> 0){
			interceptors.addAll(applicationInterceptors);
		}
		//添加默认拦截器
		interceptor = getDefaultInterceptor(methodType,cleanAuth,isUseBeforeSend,mOptions);
		// The cleanAuth value and options are read once here, so option changes made during the
		// chain do not change these flags.
		interceptors.add(interceptor);
		List<Interceptor> networkInterceptors = SecurityDelegate.getInstance().getNetworkInterceptor();
		if(  networkInterceptors!=null  && networkInterceptors.size() > 0)
		{
			// Removing and then re-adding the global network interceptors avoids duplicates across
			// repeated sends. For example, a list [A, B] with global [B] stays [A, B]. Entries
			// that did not come from the global list are kept between calls.
			mNetworkInterceptors.removeAll(networkInterceptors);
			mNetworkInterceptors.addAll(networkInterceptors);
		}
		// The call object is given this resource together with the request, client and delegate,
		// and it returns the chain's response.
		MafRealCall realChainCall = new MafRealCall(this);
		httpResponse = realChainCall.getResponseWithInterceptorChain(mNetworkRequest,  mNetworkClient, requestDelegate);

		return httpResponse;
	}


	/**
	 * Overridable switch that returns true here.
	 */
	public boolean isUseNetworkInterceptor() {
        return true;
    }
	/**
	 * 根据 options 处理用户自定义 Header
	 */
	public void handleUserHeader(Map<String, Object> options) {
		// Reads three option keys. "_maf_user_agent" must be a String and is appended to the
		// default agent. "_maf_header" must be a JSONObject and is used only when it parses as a
		// map. "_maf_biz_context" is a String key whose context supplies an ADD_HTTP_HEADER map.
		// Both maps go through addBizHeader, so existing headers are not overwritten.
		if (null == options || options.isEmpty()) {
        	Log.i(TAG, "Options is null or empty");
        } else {
        	Object UserAgentObj = options.get("_maf_user_agent");
        	if (UserAgentObj != null && UserAgentObj instanceof String) {
        		addHeader(Uri.encode("User-Agent",
        				"!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"),
        				ClientResourceUtils.appendUserAgent(mDefaultUserAgent , (String) UserAgentObj));
        	}

			Object headers = options.get("_maf_header");
			if ((null != headers) && (headers instanceof JSONObject)) {
				Json2Std j2s = new Json2Std(headers.toString());
				if (j2s.isMap()) {
					addBizHeader(j2s.getResultMap());
				}
			}
            Object bizContextKeyObj = options.get("_maf_biz_context");
            if ((null != bizContextKeyObj) && (bizContextKeyObj instanceof String)) {
				String bizContextKey = bizContextKeyObj.toString();
				if(!TextUtils.isEmpty(bizContextKey)){
					BizContextManager manager = BizContextManager.getInstance();
					Map<String, String> headerMap;
					IBizContext bizContext = manager.getBizContext(bizContextKey);
					if (bizContext != null) {
						headerMap = bizContext.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
						if (null != headerMap) {
							if (headerMap.size() > 0) {
								addBizHeader(headerMap);
							}
						}
					}else{
						// An unknown context key is only logged, and no headers are added for it.
						Logger.d(TAG, "can not find bizContext is is "+bizContextKey);
					}
				}
            }
        }
    }

    /**
     * 获取 TraceId，首次调用时生成
     * @return 返回当前的TraceId
     */
	public final String getTraceId() {
		// Generated on the first call and then stable for this instance. It is cached separately
		// from getPinpointTraceID, which calls the same generator on its own.
		if(mTraceId == null){
			mTraceId = ClientResourceUtils.getPinpoint_TraceID();
		}
		return mTraceId;
	}
    public final String getSpanId() {
        // Not cached: each call asks ClientResourceUtils for a value again.
        return ClientResourceUtils.getPinpoint_SpanID();
    }
    public final boolean getSampled() {
    	return mSampled == 1;
    }

    /**
     * get方法
     * @return ret
     * @throws ResourceException t
     */
	public final String get() throws ResourceException {
		// GET has no body, so setOutput is not called.
		return handleRequestString(0);
	}

    /**
     * delete方法
     * @return ret
     * @throws ResourceException t
     */
	public final String delete() throws ResourceException {
		return handleRequestString(3);
	}
    /**
     * Post
     * @return ret
     * @throws ResourceException t
     */
	public final String post() throws ResourceException {
        // The body is built from the stored fields before sending. If that fails, an
        // IllegalArgumentException is thrown and no request is made.
        setOutput("String post()");
		return handleRequestString(1);
	}
    /**
     * put
     * @return ret
     * @throws ResourceException t
     */
	public final String put() throws ResourceException {
        setOutput("String put()");
		return handleRequestString(2);
	}
    /**
     * post
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String post(final String jsonStr) throws ResourceException {
        // Replaces the string body and then sends like post().
        addField(jsonStr);
		return post();
	}
    /**
     * put
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String put(final String jsonStr) throws ResourceException {
        addField(jsonStr);
		return put();
	}

    /**
     * post
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String post(final Object obj) throws ResourceException {
        addField(obj);
		return post();
	}

    /**
     * put
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String put(final Object obj) throws ResourceException {
        addField(obj);
		return put();
	}

    /**
     * patch方法
     * @return ret
     * @throws ResourceException t
     */
	public final String patch() throws ResourceException {
        setOutput("String patch()");
		// Method code 7 selects PATCH.
		return handleRequestString(7);
	}

    /**
     * patch
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String patch(final String jsonStr) throws ResourceException {
        addField(jsonStr);
		return patch();
	}

    /**
     * patch
     * @return ret
     * @throws ResourceException t
     */
	@Deprecated
	public final String patch(final Object obj) throws ResourceException {
        addField(obj);
		return patch();
	}

    /**
     * get方法
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @throws ResourceException 失败的时候回抛出异常
     *
     */
    public final <T> T get(final IJsonConverter jsonConverter) throws ResourceException {
        // An empty body gives null instead of a call to the converter.
        String result = handleRequestString(0);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        return ClientResourceUtils.stringToObj(result, jsonConverter);
    }

    /**
     * delete方法
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @throws ResourceException 失败的时候回抛出异常
     *
     */
    public final <T> T delete(final IJsonConverter jsonConverter) throws ResourceException {
        String result = handleRequestString(3);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        return ClientResourceUtils.stringToObj(result, jsonConverter);
    }

    /**
     * post方法
     *
     * @param t  用于HTTP post传递的数据主题对象
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     * @deprecated
     */
    @Deprecated
    public final <T> T post(final Object t, final IJsonConverter jsonConverter) throws ResourceException {
        // The object becomes the body and is then sent through the converter-based post.
        addField(t);
        return post(jsonConverter);
    }

    /**
     * post方法
     *
     * @param t  用于HTTP post传递的数据主题对象
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     * @deprecated
     */
    @Deprecated
    public final <T> T post(final String t,  final IJsonConverter jsonConverter) throws ResourceException {
        addField(t);
        return post(jsonConverter);
    }

    /**
     * put方法
     *
     * @param t  用于HTTP put传递的数据主题对象
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     */
    @Deprecated
    public final <T> T put(final Object t, final IJsonConverter jsonConverter) throws ResourceException {
        addField(t);
        return put(jsonConverter);
    }

    /**
     * put方法
     *
     * @param t  用于HTTP put传递的数据主题对象
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     */
    @Deprecated
    public final <T> T put(final String t, final IJsonConverter jsonConverter) throws ResourceException {
        addField(t);
        return put(jsonConverter);
    }

    /**
     * patch方法
     * @param t 参数类型
     * @param jsonConverter 转换类
     * @param <T> 参数类型
     * @return 返回对象
     * @throws ResourceException 失败的时候回抛出异常
     */
    @Deprecated
    public final <T> T patch(final Object t, final IJsonConverter jsonConverter) throws ResourceException {
        addField(t);
        return patch(jsonConverter);
    }

    /**
     * patch方法
     * @param t 参数类型
     * @param jsonConverter 转换类
     * @param <T> 参数类型
     * @return 返回对象
     * @throws ResourceException 失败的时候回抛出异常
     */
    @Deprecated
    public final <T> T patch(final String t, final IJsonConverter jsonConverter) throws ResourceException {
        addField(t);
        return patch(jsonConverter);
    }

    /**
     * post方法
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     *
     */
    public final <T> T post(final IJsonConverter jsonConverter)
            throws ResourceException {
        // The label passed in only tags log lines if building the body fails.
        setOutput("<T> T post(IJsonConverter jsonConverter)");
        String result = handleRequestString(1);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }

        return ClientResourceUtils.stringToObj(result, jsonConverter);
    }

    /**
     * put方法
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     *
     */
    public final <T> T put(final IJsonConverter jsonConverter)
            throws ResourceException {
        setOutput("<T> T put(IJsonConverter jsonConverter)");
        String result = handleRequestString(2);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        return ClientResourceUtils.stringToObj(result, jsonConverter);
    }

    /**
     * patch方法
     *
     * @param jsonConverter 转换成泛型对象的转换类
     *
     * @return 返回对象
     *
     * @throws ResourceException 失败的时候回抛出异常
     *
     */
    public final <T> T patch(final IJsonConverter jsonConverter)
            throws ResourceException {
        setOutput("<T> T patch(IJsonConverter jsonConverter)");
        String result = handleRequestString(7);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        return ClientResourceUtils.stringToObj(result, jsonConverter);
    }

    /**
     * get方法(处理当resultClass为String.class时，仍能转换为对象)
     *
     * @param resultClass 返回数据的class类型
     *
     * @return 根据resultClass返回对应类型的对象
     *
     * @throws ResourceException 当get失败时抛出的异常
     */
	public final <T> T get(final Class<T> resultClass)
			throws ResourceException {
        String result = handleRequestString(0);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        // The class is compared by name. For String, the raw body is returned through an unchecked
        // cast. Any other class is parsed with stringToObj.
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) result;
        }
        return ClientResourceUtils.stringToObj(result, resultClass);
    }

    /**
     * delete方法(处理当resultClass为String.class时，仍能转换为对象)
     *
     * @param resultClass 返回数据的class类型
     *
     * @return 根据resultClass返回对应类型的对象
     *
     * @throws ResourceException 当delete失败时抛出异常
     *
     */
    public final <T> T delete(final Class<T> resultClass)
            throws ResourceException {
        String result = handleRequestString(3);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) result;
        }
        return ClientResourceUtils.stringToObj(result, resultClass);
    }

    /**
     * post方法(处理当resultClass为String.class时，仍能转换为对象)
     *
     * @param resultClass 返回数据的class类型
     *
     * @return 根据resultClass返回对应类型的对象
     *
     * @throws ResourceException 当post失败时抛出异常
     *
     */
    public final <T> T post(final Class<T> resultClass)
            throws ResourceException {
        // Same flow as get(Class), except that the body is built first.
        setOutput("<T> T post(Class<T> resultClass)");
        String result = handleRequestString(1);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) result;
        }
        return ClientResourceUtils.stringToObj(result, resultClass);

    }

    /**
     * put方法(处理当resultClass为String.class时，仍能转换为对象)
     *
     * @param resultClass 返回数据的class类型
     *
     * @return 根据resultClass返回对应类型的对象
     *
     * @throws ResourceException 当put失败时抛出异常
     *
     */
    public final <T> T put(final Class<T> resultClass)
            throws ResourceException {
        setOutput("<T> T put(Class<T> resultClass)");
        String result = handleRequestString(2);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) result;
        }
        return ClientResourceUtils.stringToObj(result, resultClass);
    }

    /**
     * patch方法(处理当resultClass为String.class时，仍能转换为对象)
     *
     * @param resultClass 返回数据的class类型
     *
     * @return 根据resultClass返回对应类型的对象
     *
     * @throws ResourceException 当patch失败时抛出异常
     *
     */
    public final <T> T patch(final Class<T> resultClass)
            throws ResourceException {
        setOutput("<T> T patch(Class<T> resultClass)");
        String result = handleRequestString(7);
        if (ClientResourceUtils.isEmptyString(result)) {
            return null;
        }
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) result;
        }
        return ClientResourceUtils.stringToObj(result, resultClass);
    }

    /**
     * put
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T put(final String resource, final Class<T> resultClass) throws ResourceException {
        // Replaces the string body and then sends like put(Class).
        addField(resource);
        return put(resultClass);
    }
    /**
     * put
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T put(final Object resource, final Class<T> resultClass) throws ResourceException {
        addField(resource);
        return put(resultClass);
    }
    /**
     * patch
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T patch(final String resource, final Class<T> resultClass) throws ResourceException {
        addField(resource);
        return patch(resultClass);
    }
    /**
     * post
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T post(final String resource, final Class<T> resultClass) throws ResourceException {
        addField(resource);
        return post(resultClass);
    }
    /**
     * patch
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T patch(final Object resource, final Class<T> resultClass) throws ResourceException {
        addField(resource);
        return patch(resultClass);
    }
    /**
     * post
     * @param resource t
     * @param resultClass s
     * @param <T> t
     * @return ret
     * @throws ResourceException t
     */
    @Deprecated
    public final <T> T post(final Object resource, final Class<T> resultClass) throws ResourceException {
        addField(resource);
        return post(resultClass);
    }

    /**
     * 设置应用名
     * @param appName - 应用的名字
     */
	public static void setAppName(String appName) {
		// Read lazily by getPinpointProxyApp, so an instance that has already cached its proxy
		// value does not pick up a later change.
		mAppName = appName;
	}
	
    public static void setAppLanguage(final String language) {
    	// Passes the language on to ClientResourceUtils, which supplies the default
    	// Accept-Language header.
    	ClientResourceUtils.setAppLanguage(language);
    }
    
    public static String getAppName() {
        return mAppName;
    }
    
    @SuppressWarnings("unused")
    private void mLog(final String tag, final String msg) {
    	Log.d(tag, msg);
    }
    
    public final Map<String, Object> getOptions() {
    	// Returns the internal map itself, which is null until setOptions is first called with a
    	// non-null map.
    	return mOptions;
    }
    
    public final Object getOptionsByKey(final String key) {
    	Object obj = null;
    	if(mOptions != null) {
    		obj = mOptions.get(key);
    	}
    	return obj;
    }
    
	public final ClientResource setOptions(final Map<String, Object> options) {
    	// Merges the given options into the existing ones, with new keys replacing old ones. A
    	// null map is ignored. The options are read when handleRequest runs.
    	if ( options != null ) {
    		if ( mOptions == null ) {
    			mOptions = new HashMap<String, Object>();
    		}
    		mOptions.putAll(options);
    	}
    	return this;
	}
    
	/**
	 * Returns the live binding map, not a copy, so changes made through it affect URL resolution.
	 */
	protected final Map<String, Object> getBindMaps() {
		return mBindMaps;
	}
	protected static final ConcurrentHashMap<String, Object> getsBindMaps() {
		return sBindMaps;
	}
	
    
    public final String getPinpointProxyApp(){
        if (mPinpointProxyApp == null) {
            // Computed from the current static app name on the first call, then cached.
            mPinpointProxyApp = ClientResourceUtils.getPinpoint_ProxyApp(mAppName);
        }
        return mPinpointProxyApp;
    }
    
    public final String getPinpointTraceID(){
        if (mPinpointTraceID == null) {
            mPinpointTraceID = ClientResourceUtils.getPinpoint_TraceID();
        }
        return mPinpointTraceID;
    }
    
    public final String getPinpointSpanID(){
        if (mPinpointSpanID == null) {
            mPinpointSpanID = ClientResourceUtils.getPinpoint_SpanID();
        }
        return mPinpointSpanID;
    }

    public static void setDefaultUserAgent(final String defaultUserAgent) {
        // Affects the User-Agent header only for instances constructed later, and the agent value
        // appended in handleUserHeader at send time.
        mDefaultUserAgent = defaultUserAgent;
    }

	protected final ParamsType getParamsType() {
		return mParamsType;
	}

	protected final String getParamsString() {
		return mParamsString;
	}

	protected final Object getParamsObj() {
		return mParamsObj;
	}

    /**
     * 返回当前的请求头信息　Header对应的请求头信息
     * @return 　当前的Header信息
     */
	public final List<Header> getHeader() {
		// Reads the headers from the request being configured, including those added by the
		// constructor and the interceptors.
		return mNetworkRequest.getHeaders();
	}

	protected final Map<String, String> getParamsMap() {
		return mParamsMap;
	}

	protected final Map<String, File> getUploadFileMap() {
		return mUploadFileMap;
	}

	protected final List<NameValuePair> getCookies(){
		return mCookies;
	}

	protected final String getResourceURI() {
		return mResourceURI;
	}


	/**
	 * 设置是否采样，供Trace使用
	 * @param isSampled 是否采样
	 */
	public final void setSampled(boolean isSampled) {
		// Stored as 1 for true and 0 for false, which getSampled converts back.
		mSampled = isSampled ? 1 : 0;
	}

    public List<Interceptor> getInterceptors() {
        // Rebuilt by each handleRequest call, so its contents reflect the most recent send.
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        // Kept across sends. Global network interceptors are removed and then re-added on each
        // call, so they always sit at the end.
        return mNetworkInterceptors;
    }
}
