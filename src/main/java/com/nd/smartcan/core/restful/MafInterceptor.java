/*
 * Base OkHttp interceptor that lets ClientResource decorate each outgoing request. It replays the
 * request's URL and method through a ClientResourceSimulate and copies the headers that resource
 * produces onto a rebuilt request. It also reports the resulting trace id to the subclass. After
 * the network call, the response passes first through the optional MafRetrofit handler from
 * SecurityDelegate and then through the optional maintenance handler. Subclasses supply per-URL
 * options and the trace callback.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IMafRetrofitHandler;
import com.nd.smartcan.core.http.IMaintenanceRetrofitHandler;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;

public abstract class MafInterceptor implements Interceptor {
	
	static final String TAG = MafInterceptor.class.getSimpleName();
    /**
     * Gates only the log helper; the handler messages below are written at debug level regardless.
     */
    boolean mShowLog = false;
    
	@Override
	public final Response intercept(Chain chain) throws IOException {
		String tag = TAG;
		log(tag, "intercept ...");
		Request originRequest = chain.request();
		String httpMethod = originRequest.method();
		
		log(tag, "origin request =" + originRequest.toString());
		
		// The simulated resource receives only the URL and the method number, not the original
		// body.
		ClientResource resource = new ClientResourceSimulate(originRequest.url().toString());
        Map<String, Object> attributes = provideOptions(originRequest.url().toString());
        int method = methodStringToInt(httpMethod);
        
        if(attributes != null) {
            resource.setOptions(attributes);
        }
        
		try {
			// A ResourceException is logged and the request still goes out, carrying whatever
			// getHeader returns afterwards.
			resource.handleRequest(method, true);
		} catch (ResourceException e) {
			Logger.e(TAG, "APF" + e.getMessage());
		}
		
		String traceId = resource.getTraceId();
		log(TAG, "traceId=" + traceId);
		
		TraceInfo traceInfo = new TraceInfo(traceId, originRequest.url().toString());
		handTrace(traceInfo);
		
		List<Header> headerlist = resource.getHeader();
		
	    Request.Builder newRequestBuild = originRequest.newBuilder();
	    
	    if(headerlist != null) {
		    for(Header header: headerlist) {
		    	log(TAG, "header.name=" + header.getName() + " header.value=" + header.getValue());
		    	// header() replaces any existing value of the same name, so a header from the
		    	// resource overrides the caller's own.
		    	newRequestBuild.header(header.getName(),header.getValue());
		    }
	    }
	    
	    Request newRequest =  newRequestBuild.build();
	    log(tag, "new request =" + newRequest.toString() );
        Response response = chain.proceed(newRequest);
        //处理和隔离外部拦截器
		IMafRetrofitHandler handler = SecurityDelegate.getInstance().getMafRetrofitHandler();
        if(handler != null)
		{
			Logger.d(tag,"由外部处理请求和结果");
			// A failing external handler is logged and the unmodified network response carries on.
			// Exceptions from the maintenance handler are not caught here and propagate to the
			// caller.
			try {
				response=handler.process(newRequest,response);
			}catch (Exception e)
			{
				Logger.d(TAG,e.getMessage());
			}
		}
		//返回后判断维护拦截器
		IMaintenanceRetrofitHandler mHandler = SecurityDelegate.getInstance().getMaintenanceRetrofitHandler();
		if (mHandler!=null)
		{
			response=mHandler.process(newRequest,response);
		}
		return response;
	}
	
	private void log(String tag,String msg) {
        if(this.mShowLog) {
        	Logger.d(tag, msg);
        }
    }
	
	abstract public Map<String, Object> provideOptions(String url);
	
	abstract public void handTrace(TraceInfo trace);
	
	public void setShowLog(boolean isShow) {
		this.mShowLog = isShow;
	}
	
	// 将HTTP方法名转换为ClientResource使用的方法编号，未知方法按GET处理
	static int methodStringToInt(String httpMethod) {
    	// For example, PATCH gives 7 and HEAD gives 4; the resulting number is what handleRequest
    	// receives.
    	int method;
    	switch(httpMethod) {
    		case "POST" :
       		method = 1;
   			break; 
   		case "PUT" :
       		method = 2;
   			break; 
   		case "DELETE" :
       		method = 3;
   			break; 
   		case "HEAD":
       		method = 4;
       		break;
   		case "OPTIONS":
   			method = 5;
   			break;
   		case "TRACE":
   			method = 6;
   			break;
   		case "PATCH":
   			method = 7;
   			break;
   		case "GET" :
   			method = 0;
   			break;
   		default:
   			method = 0;
   			break;
    	}
    	return method;
    }
	
	/**
	 * Trace Info
	*/
	public static class TraceInfo {

		/**
		 * Holds the trace id read from the simulated resource, paired with the URL of the request
		 * as the interceptor received it.
		 */
		private String mTraceInfo;
		private String mOriginUrl;
		
		public TraceInfo(String traceInfo, String originUrl) {
			this.mTraceInfo = traceInfo;
			this.mOriginUrl = originUrl;
		}

		public String getOriginUrl() {
			return mOriginUrl;
		}

		public String getTraceInfo() {
			return mTraceInfo;
		}
		
	}
}
